// Host stand-in: a start-up step of the host; the plug-in process runs the listed application
// steps, which prepare nothing the plug-in reads.
package com.tencent.mobileqq.startup.step;

import com.tencent.mobileqq.startup.director.StartupDirector;

public class Step {
    private final int id;
    private final int[] children;

    private Step(int id, int[] children) {
        this.id = id;
        this.children = children;
    }

    public static Step createStep(int id, StartupDirector director, int[] children) {
        return new Step(id, children);
    }

    public boolean step() {
        return children != null && id > 0;
    }
}
