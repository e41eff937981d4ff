/*
 * Receives clicks, long clicks and numbered actions on list rows, the last with its ListView.
 */
package com.ellevia.sequitimer.model;

import android.view.View;
import android.widget.ListView;

public interface ItemActionListener {
    void onClick(View view);
    void onLongClick(View view);
    void onItemAction(int pos, int action, ListView view);
}
