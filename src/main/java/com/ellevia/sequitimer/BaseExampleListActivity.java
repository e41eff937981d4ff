package com.ellevia.sequitimer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevia.sequitimer.db.ExampleContentProvider;

import java.util.Locale;

/**
 * Lists the examples by name, in the device language or English otherwise. A tap on a row opens
 * ExampleDetailActivity for that example.
 */
public class BaseExampleListActivity extends AppCompatActivity {

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_list);

        // examples/*/* selects the examples in the language of the last segment, English otherwise.
        cursor = getContentResolver().query(ExampleContentProvider.CONTENT_URI.buildUpon()
                        .appendPath("lang").appendPath(Locale.getDefault().getLanguage()).build(),
                new String[]{"_id", "name"}, null, null, null);

        RecyclerView list = (RecyclerView) findViewById(R.id.example_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ExampleAdapter(this, cursor));
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    private class ExampleAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

        ExampleAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.example_list_row, parent, false)) {
            };
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BaseExampleListActivity.this, ExampleDetailActivity.class);
                    intent.putExtra("example_id", (int) getItemId(holder.getAdapterPosition()));
                    startActivity(intent);
                }
            });
            return holder;
        }

        @Override
        public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
            ((TextView) holder.itemView).setText(cursor.getString(cursor.getColumnIndex("name")));
        }
    }
}
