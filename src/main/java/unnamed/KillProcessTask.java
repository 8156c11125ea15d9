/*
 * Runnable that ends the current process by killing its own pid, so no code after run executes in
 * this process.
 */
package unnamed;

import android.os.Process;

import com.tencent.qlink.app.QlinkAppInterface;

public class KillProcessTask implements Runnable {

    final QlinkAppInterface appInterface;

    public KillProcessTask(QlinkAppInterface appInterface) {
        this.appInterface = appInterface;
    }

    @Override
    public void run() {
        Process.killProcess(Process.myPid());
    }
}
