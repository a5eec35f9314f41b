// Stand-in for the obfuscated channel class c.a.a.a.c.e of the vendor RTC library that com.dratarex.call.CallManager holds; no registry serves it. Only what CallManager calls.
package c.a.a.a.c;

import c.a.a.a.b.a_2;

/**
 * A channel on a connection. a(connection) takes the channel off that connection.
 */
public class e_2 {
    private a_2 detachedFrom;

    public void a(a_2 connection) {
        this.detachedFrom = connection;
    }
}
