/*
 * Shows each SearchSuggestion's text in a row, in list order, and forwards taps as positions to an
 * optional listener. setItems takes the caller's list as it is and redraws all rows. getItems
 * hands back that same list, so a position from a tap can be used to look up the suggestion.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrotix.listen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of search suggestions under the search bar; a tap hands the row's position to the listener.
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private Context context;
    /**
     * Empty until setItems is called, so the list shows no rows instead of failing on a null list.
     */
    private List<SearchSuggestion> items = new ArrayList<>();
    private OnItemClickListener listener;

    public SuggestionAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<SearchSuggestion> getItems() {
        return items;
    }

    public void setItems(List<SearchSuggestion> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.text.setText(items.get(position).getText());
        // Each bind sets a fresh click handler. The holder's adapter position is read when the row
        // is tapped, so it matches the current list even after changes. With no listener set, the
        // tap is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        ViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.txt_suggestion);
        }
    }
}
