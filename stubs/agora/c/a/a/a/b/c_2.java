// Stand-in for the obfuscated RTC engine class c.a.a.a.b.c of the vendor RTC library that com.dratarex.call.CallManager holds; no registry serves it. Only what CallManager calls.
package c.a.a.a.b;

/**
 * The engine. a() releases it; it is not used again.
 */
public class c_2 {
    private boolean released = false;

    public void a() {
        released = true;
    }
}
