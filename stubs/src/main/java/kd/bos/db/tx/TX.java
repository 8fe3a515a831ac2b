// Stand-in for the Kingdee Cosmic platform: transactions.
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
