/*
 * Base activity that forwards each lifecycle callback, along with activity and permission results,
 * to the ActivityLifecycleHub singleton.
 */
package cynelia.com.occasio.ui;

import android.content.Intent;
import android.os.Bundle;

import screens.BaseActivity;

/**
 * The hub is told after super for create, resume and both kinds of result, and before super for
 * start, pause, stop and destroy.
 */
public abstract class DelegateActivity extends BaseActivity
{
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityLifecycleHub.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity itself is passed so hub listeners can use it as a context, for example to
        // show a dialog.
        ActivityLifecycleHub.getInstance().onCreate(this);
    }

    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHub.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        ActivityLifecycleHub.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityLifecycleHub.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityLifecycleHub.getInstance().onResume(this);
    }

    @Override
    protected void onStart()
    {
        ActivityLifecycleHub.getInstance().onStart(this);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        ActivityLifecycleHub.getInstance().onStop(this);
        super.onStop();
    }
}
