/*
 * The offline header's button: starts the engine on the command thread, then refreshes on the main
 * thread.
 */
package unnamed;

import android.os.Looper;
import android.view.View;

import com.landevan.dock.ContainersActivity;

public final class StartEngineClickListener implements View.OnClickListener, Runnable {
    public final ContainersActivity activity;

    public StartEngineClickListener(ContainersActivity activity, byte variant) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        view.setEnabled(false);
        activity.commandExecutor.execute(this);
    }

    @Override
    public void run() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            activity.refresh();
            return;
        }
        activity.engine.execute("engine start");
        activity.mainHandler.post(this);
    }
}
