// Stand-in for the obfuscated connection class c.a.a.a.b.a of the vendor RTC library that com.dratarex.call.CallManager holds; no registry serves it. Only what CallManager calls.
package c.a.a.a.b;

/**
 * A connection of the engine to the RTC service. k() closes it.
 */
public class a_2 {
    private boolean open = true;

    public void k() {
        open = false;
    }
}
