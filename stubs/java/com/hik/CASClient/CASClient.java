// Stand-in for the Hikvision CAS client (not served; a native network library).
package com.hik.CASClient;

public class CASClient {

    private static final CASClient INSTANCE = new CASClient();

    public static CASClient a() {
        return INSTANCE;
    }
}
