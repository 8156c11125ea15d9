/*
 * Runs the start-up path once under Robolectric and prints what each stage gives, with no
 * assertions: the host application and its runtime, the engine's running flag and the two ports in
 * the data center, a contact-head command sent through the bound service's binder, and the proxy
 * activity opened for entry 2. The order matters, because every stage uses the runtime fetched
 * first, and the engine is polled before its ports are read.
 */
package com.tencent.qlink;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.common.app.BaseApplicationImpl;
import com.tencent.qlink.activity.QlinkProxyActivity;
import com.tencent.qlink.app.QlinkAppInterface;
import com.tencent.qlink.service.QlinkService;

import cooperation.qlink.IQlinkService;
import cooperation.qlink.SendMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the host's part, under Robolectric as the host. Run with
 * {@code mvn -B test -Dtest=QlinkStart}; it prints what each step gives.
 */
@RunWith(RobolectricTestRunner.class)
public class QlinkStart {
    @Test
    public void start() throws Exception {
        BaseApplicationImpl host = BaseApplicationImpl.getContext();
        System.out.println("host application: " + host.getClass().getName());

        QlinkAppInterface app = (QlinkAppInterface) host.getAppRuntime();
        System.out.println("runtime: " + app.getClass().getName() + " for account " + app.getCurrentUin());
        // Polls at most 100 times at 20 ms each, about 2 s in all, and the loop can end with the
        // engine still not running, as the next print then shows.
        for (int i = 0; i < 100 && !app.getEngine().engineRunning; i++) {
            Thread.sleep(20);
        }
        System.out.println("engine running: " + app.getEngine().engineRunning + ", ports " + app.getDataCenter().getShortValue()
                + "/" + app.getDataCenter().getShortValue2());

        QlinkService service = Robolectric.buildService(QlinkService.class).create().get();
        IQlinkService binder = IQlinkService.Stub.asInterface(service.onBind(new Intent()));
        System.out.println("bound service: " + binder);
        SendMsg head = new SendMsg("cmd.sendcontacthead");
        head.bundle.putString("param.uin", "20000");
        head.bundle.putString("param.headpath", "/heads/20000.png");
        // Goes through forwardMsg as the host does, so the contact lookup printed next shows what
        // the command left behind.
        binder.forwardMsg(head);
        System.out.println("sent cmd.sendcontacthead; contact 20000: " + app.getEngine().getContact("20000"));

        Bundle bundle = new Bundle();
        bundle.putInt("string_from", 2);
        Intent intent = new Intent(host, QlinkProxyActivity.class).putExtra("string_bundle", bundle);
        QlinkProxyActivity proxy = Robolectric.buildActivity(QlinkProxyActivity.class, intent).create().get();
        // Runs the work queued on the main looper before the proxy's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("proxy finished: " + proxy.isFinishing() + ", opened: " + shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
    }
}
