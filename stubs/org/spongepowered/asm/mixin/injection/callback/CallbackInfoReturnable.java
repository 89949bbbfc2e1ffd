// Stand-in for SpongePowered Mixin 0.8: plain replacement, only what SolreLix uses.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String name, boolean cancellable) {
        super(name, cancellable);
    }

    public CallbackInfoReturnable(String name, boolean cancellable, R returnValue) {
        super(name, cancellable);
        this.returnValue = returnValue;
    }

    public void setReturnValue(R returnValue) {
        cancel();
        this.returnValue = returnValue;
    }

    public R getReturnValue() {
        return returnValue;
    }

    // Unboxing getters the woven code calls for primitive returns.
    public boolean getReturnValueZ() { return (Boolean) returnValue; }
    /**
     * A null return value throws NullPointerException in these getters, where Mixin gives the
     * primitive default.
     */
    public byte getReturnValueB() { return (Byte) returnValue; }
    public char getReturnValueC() { return (Character) returnValue; }
    public short getReturnValueS() { return (Short) returnValue; }
    public int getReturnValueI() { return (Integer) returnValue; }
    public long getReturnValueJ() { return (Long) returnValue; }
    public float getReturnValueF() { return (Float) returnValue; }
    public double getReturnValueD() { return (Double) returnValue; }
}
