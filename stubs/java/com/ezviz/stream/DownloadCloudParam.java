// Stand-in for the EZVIZ stream SDK's cloud download parameters (not served).
package com.ezviz.stream;

public class DownloadCloudParam {
}
