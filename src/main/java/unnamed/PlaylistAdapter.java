/*
 * Binds PlaylistSummary names into item_my_playlist rows. setPlaylists swaps in the caller's list
 * and redraws all rows. The holder handles clicks itself, forwarding the view and the current
 * adapter position to the optional listener.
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

/**
 * Rows of the local audio playlists (My Playlist > Audio).
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    public interface OnPlaylistClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    /**
     * Empty until setPlaylists, then the very list passed in, which getPlaylists hands back as it
     * is.
     */
    private ArrayList<PlaylistSummary> playlists = new ArrayList<PlaylistSummary>();
    private OnPlaylistClickListener listener;

    public PlaylistAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnPlaylistClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<PlaylistSummary> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<PlaylistSummary> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name is shown; the id isn't.
        holder.name.setText(playlists.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txt_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at click time. It can be RecyclerView.NO_POSITION while the
                // row is being removed, and the listener gets it as it is.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
