/*
 * Shows a text and its pages as one message in an alert dialog with an OK button.
 */
package cardgame;

import android.app.AlertDialog;
import android.content.Context;

import cards.Layouts;

/** Shows a text with its pages in an AlertDialog, with the narrator's avatar. */
public class DialogBuilder {
    private final Context context;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /** items come in threes: a page's title, its text and null, a break. */
    public void show(String title, String text, Layouts narrator, String[] items) {
        final StringBuilder message = new StringBuilder(text).append('\n');
        // Each item goes on its own line, and a null gives an empty line. For example, text "A"
        // with items "T", "B", null gives "A\n\nT\nB\n".
        for (String item : items) message.append('\n').append(item == null ? "" : item);
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setIcon(narrator.avatar).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
