// Stand-in for the MF60 reader SDK's enums (vendor code, not served): only the transaction type the app passes.
package com.mf.mpos.pub;

public class CommEnum {
    public enum TRANSTYPE {
        FUNC_SALE
    }
}
