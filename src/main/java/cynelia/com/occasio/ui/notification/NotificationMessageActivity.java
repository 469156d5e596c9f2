/*
 * Shows a notification's message in a WebView. onCreate reads the notification from the intent
 * extra and calls loadAction. If the Message action carries its content inline, loadAction passes
 * it straight to onSuccess; otherwise it fetches the content through APINotification, with this
 * activity as the handler. onSuccess wraps the content in an HTML page and sends a receipt.
 * Failures show dialogs whose listeners either retry by calling loadAction again or close the
 * activity.
 */
package cynelia.com.occasio.ui.notification;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;

import cynelia.com.occasio.R;
import cynelia.com.occasio.api.retrofit.requests.APINotification;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.notification.Action;
import cynelia.com.occasio.notification.Notification;
import cynelia.com.occasio.notification.NotificationIntentKeys;
import cynelia.com.occasio.ui.DelegateActivity;
import cynelia.com.occasio.ui.dialog.DialogAction;
import cynelia.com.occasio.ui.dialog.DialogEvent;
import cynelia.com.occasio.ui.dialog.DialogListeners;
import cynelia.com.occasio.ui.dialog.DialogManager;

/**
 * An activity that displays a notification's message in a web view.
 */
public class NotificationMessageActivity extends DelegateActivity implements APINotification.Handler
{
  /**
   * The extra key is namespaced with the NotificationIntentKeys class name, and getNotification
   * reads the parcelable from it.
   */
  public final static String notificationMessageTypeExtra = NotificationIntentKeys.class.getName() + ".EXTRA_NOTIFICATION_MESSAGE_TYPE";

  private WebView webView;

  private ContentLoadingProgressBar progressBar;

  private Notification notification;

  /**
   * CANCEL closes the activity. OK retries loading.
   */
  private final DialogListeners dialogListener = new DialogListeners.EventListener()
  {
    @Override
    public void onEvent(DialogEvent dialogEvent)
    {
      switch (dialogEvent.type)
      {
        case CANCEL:
          finish();
          break;
        case OK:
          // Retrying goes back through loadAction, so content carried inline is shown again
          // without a fetch.
          loadAction();
          break;
      }
    }
  };

  /**
   * Used by the OK-only dialog shown for failures that cannot be retried; any event closes the activity.
   */
  private final DialogListeners finishListener = new DialogListeners.EventListener()
  {
    @Override
    public void onEvent(DialogEvent dialogEvent)
    {
      finish();
    }
  };

  private void loadHtml(String contents)
  {
    // The content is placed inside a fixed page with inline styles, a utf-8 charset and a viewport
    // that blocks zooming. Any HTML in the content is put into the body as it is.
    String raw = "<!DOCTYPE html><html lang=\"en\"><head><title>Occasio</title><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"><style type=\"text/css\">*{-webkit-user-select: none;}body, html{margin: 10px;padding: 0;color: black;font-family: \"Helvetica Neue\";}h1{margin-top: 0;font-size: 20px;margin-bottom: 25px;font-weight: bold;}h2{font-size: 17px;font-weight: bold;}p{font-size: 16px;margin-top: 10px;margin-bottom: 20px;}p:first-child{margin-top: 0;}p:last-child{margin-bottom: 0;}aside p{font-size: 10px;}ul{padding-left: 20px;}li{margin: 0;padding-left: 10px;}a{color: inherit}img{max-width: 100%;height: auto;}</style></head><body>" + contents + "</body></html>";

    byte[] data = raw.getBytes();

    // The page is base64-encoded so that loadData, given "base64" as the encoding, does not read
    // characters such as '#' or '%' in the markup as URL syntax.
    String base64 = Base64.encodeToString(data, Base64.NO_PADDING);

    webView.loadData(base64, "text/html", "base64");
  }

  private Notification getNotification()
  {
    if (notification == null)
    {
      // Read once and cached, so later calls return the same instance.
      notification = getIntent().getParcelableExtra(notificationMessageTypeExtra);
    }
    return notification;
  }

  private void loadAction()
  {
    Action action = getNotification().getAction();

    if (!(action instanceof Action.Message))
    {
      // Any action other than Message stops the activity with an exception, before any loading
      // starts.
      throw new RuntimeException("Needs message action");
    }

    String message = ((Action.Message) action).getContent();

    // If the action contains the content, we can skip fetching it
    if (message != null)
    {
      onSuccess(getNotification().getId(), message);
    }
    else
    {
      // The response comes back through onSuccess or onFailure on this activity.
      APINotification.fetchNotificationAction(getNotification().getId(), this);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    this.progressBar = findViewById(R.id.loading_spinner);

    this.webView = findViewById(R.id.webview);
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.getSettings().setDefaultTextEncodingName("utf-8");

    // Enable up button
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Set title
    getSupportActionBar().setTitle(getNotification().getTitle());

    loadAction();

    // getNotification is already cached here, because loadAction has run.
    Logger.leaveBreadcrumb("Notification | Id: " + getNotification().getId() + " | Type: " + getNotification().getAction().getClass().getSimpleName());
  }

  @Override
  public void onFailure(boolean retryable)
  {
    // In the retryable branch the spinner stays visible while the dialog is shown, because loading
    // may start again.
    if (retryable)
    {
      // Present alert with option to retry
      DialogManager.showOkCancelDialog(this, dialogListener,
        null, null,
        new DialogAction(this.getString(R.string.native_notifications_messageErrorDialog_message)),
        new DialogAction(this.getString(R.string.native_notifications_messageErrorDialog_options_tryAgain)),
        new DialogAction(this.getString(R.string.native_general_dialog_options_cancel)));
    }
    else
    {
      // A failure that cannot be retried hides the spinner, and any event from the OK dialog
      // closes the activity.
      progressBar.hide();
      DialogManager.showOkDialog(this, finishListener,
        null, null,
        new DialogAction(this.getString(R.string.native_notifications_messageErrorDialog_message)),
        new DialogAction(this.getString(R.string.native_general_dialog_options_ok)));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onSuccess(int id, String content)
  {
    progressBar.hide();
    // A success with no content is treated like a retryable failure and offers the same try-again
    // dialog.
    if (content == null)
    {
      DialogManager.showOkCancelDialog(this, dialogListener,
        null, null,
        new DialogAction(this.getString(R.string.native_notifications_messageErrorDialog_message)),
        new DialogAction(this.getString(R.string.native_notifications_messageErrorDialog_options_tryAgain)),
        new DialogAction(this.getString(R.string.native_general_dialog_options_cancel)));

      return;
    }

    loadHtml(content);

    // The receipt is sent only after the content has been handed to the WebView. This includes
    // content that was inline, in which case no fetch was made.
    APINotification.sendNotificationActionReceipt(id);
  }

}
