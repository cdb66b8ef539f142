/*
 * Shows one row per entry of the account_rows string array. No method changes the data, so the row
 * count stays fixed. Each bind asks AppSettings whether the user is signed in, so a
 * notifyDataSetChanged after signing in or out relabels the rows. Clicks pass the view and the
 * current adapter position to the optional listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrotix.listen.R;

/**
 * The fixed rows of the Account page. Signed out, every row says it asks to sign in and the last
 * row reads "Sign in"; signed in, the last row reads "Sign out".
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.RowHolder> {

    public interface HistoryItemListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final String[] rows;
    private final AppSettings settings;
    private HistoryItemListener listener;

    public HistoryAdapter(Context context) {
        this.context = context;
        rows = context.getResources().getStringArray(R.array.account_rows);
        settings = new AppSettings(context);
    }

    public void setOnItemClickListener(HistoryItemListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the array text, not the shown label, so the last row gives its array text even while
     * signed out.
     */
    public Object getItem(int position) {
        return rows[position];
    }

    @Override
    public int getItemCount() {
        return rows.length;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_account_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        boolean loggedIn = settings.isLoggedIn();
        // Only the last row can change its text: while signed out it shows account_sign_in instead
        // of its array text. Every other row, and the last row once signed in, shows its array
        // entry.
        holder.title.setText(position == rows.length - 1 && !loggedIn ? context.getString(R.string.account_sign_in) : rows[position]);
        // The hint shows on every row while signed out and is gone from every row once signed in.
        holder.hint.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }

    class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView hint;

        RowHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_title);
            hint = (TextView) view.findViewById(R.id.txt_hint);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
