package screens;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public abstract class BaseActivity extends AppCompatActivity
{
}
