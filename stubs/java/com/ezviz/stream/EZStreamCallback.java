// Stand-in for the EZVIZ stream SDK's stream callback (not served); no stream calls back here.
package com.ezviz.stream;

public interface EZStreamCallback {
}
