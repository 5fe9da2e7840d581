// Stand-in for the TUTK IOTC SDK's session info (not served; a device SDK).
package com.tutk.IOTC;

public class St_SInfo {
}
