/*
 * Lists fixed text rows from a String array, one row per entry in array order, each using the
 * drawer row layout. The public constructor supplies two titles, and the package-level constructor
 * takes a caller's own array. A tap reports the row's adapter position, which is the index into
 * that array.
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
 * Rows of the drawer's settings list (and, through AboutAdapter, of its about list); their order is
 * the one MainActivity switches on.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final String[] titles;
    private Context context;
    private OnItemClickListener listener;

    public SettingsAdapter(Context context) {
        // Position 0 is the sleep timer and position 1 is network settings. Reordering this array
        // changes which action a tapped position stands for.
        this(context, new String[]{"Sleep timer", "Network settings"});
    }

    SettingsAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_drawer_row, parent, false);
        return new SettingHolder(view);
    }

    @Override
    public void onBindViewHolder(final SettingHolder holder, int position) {
        holder.titleText.setText(titles[position]);
        // A new click handler is attached at every bind and replaces the old one on a recycled
        // row. It reads the holder's position at tap time instead of capturing position, and the
        // tap does nothing when no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    static class SettingHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        SettingHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txt_drawer_row);
        }
    }
}
