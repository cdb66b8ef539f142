/*
 * Binds a list of PlaylistObject items to RecyclerView rows: a null entry gets the loading layout,
 * any other entry a PlaylistHolder whose picture Picasso fills. setPlaylists swaps in the caller's
 * list and redraws every row. addPlaylists appends to that same list and announces only the
 * inserted range. Row clicks go through PlaylistHolder to the optional listener, with the adapter
 * position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.PlaylistObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of YouTube playlists: picture, title and number of videos. The adapter keeps the list it is
 * given, so a null entry the caller adds shows as a loading row.
 */
public class ChannelPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnChannelPlaylistClickListener {
        void onItemClick(View view, int position);
    }

    private static final int TYPE_PLAYLIST = 0;
    private static final int TYPE_LOADING = 1;

    private final Context context;
    /**
     * Starts empty, so counting and binding work before setPlaylists. After that it is the
     * caller's own list, so any change the caller makes must be followed by a notify call.
     */
    private ArrayList<PlaylistObject> playlists = new ArrayList<PlaylistObject>();
    private OnChannelPlaylistClickListener listener;

    public ChannelPlaylistAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnChannelPlaylistClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<PlaylistObject> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<PlaylistObject> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    /**
     * Appends at the end: with 10 rows and 5 more, rows 10 to 14 are announced as inserted. The
     * list is shared with setPlaylists' caller, so that caller sees the additions too.
     */
    public void addPlaylists(ArrayList<PlaylistObject> more) {
        int start = playlists.size();
        playlists.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry picks the loading layout. The holder created for it is a bare ViewHolder,
        // so binding must never cast it.
        return playlists.get(position) == null ? TYPE_LOADING : TYPE_PLAYLIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_loading, parent, false)) {
            };
        }
        return new PlaylistHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaylistObject playlist = playlists.get(position);
        if (playlist == null) {
            // Loading rows have nothing to fill, and their holder isn't a PlaylistHolder.
            return;
        }
        PlaylistHolder playlistHolder = (PlaylistHolder) holder;
        playlistHolder.title.setText(playlist.getTitle());
        // The video count goes into the view found as txt_author, formatted with the
        // account_video_count string.
        playlistHolder.count.setText(context.getString(R.string.account_video_count, playlist.getItemCount()));
        Picasso.with(context).load(playlist.getImage()).placeholder(R.drawable.thumb_no_fill_image)
                .error(R.drawable.thumb_no_fill_image).into(playlistHolder.thumb);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    class PlaylistHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title;
        final TextView count;

        PlaylistHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.img_thumb);
            title = (TextView) view.findViewById(R.id.txt_title);
            count = (TextView) view.findViewById(R.id.txt_author);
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
