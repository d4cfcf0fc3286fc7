/*
 * Base for a view-side helper: the constructor keeps the controller and its activity, then runs
 * initLayout and initValue before subclass field initializers.
 */
package net.zalralia.library;

public abstract class ASCoreView {
    protected ASCoreController controller;
    protected ASCoreActivity act;

    protected abstract void initValue();
    protected abstract void initLayout();
    public abstract void cleanUp();

    public ASCoreView(ASCoreController controller) {
        this.controller = controller;
        act = controller.getAct();
        initLayout();
        initValue();
    }

}
