/*
 * Feeds a RecyclerView one row per RadioObject in the list it is handed, binding title, subtitle
 * and artwork. setItems swaps in the whole list and redraws every row. getItems returns that same
 * list object, so a caller that edits it must notify the adapter itself. Each row's click goes to
 * the registered listener with the row's current adapter position.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.RadioObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the radio list on the Radio page: artwork, title and subtitle.
 */
public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Activity activity;
    /**
     * Starts empty so getItemCount returns 0 before setItems is called; setItems replaces this
     * reference and does not copy the list.
     */
    private ArrayList<RadioObject> items = new ArrayList<>();
    private OnItemClickListener listener;

    public RadioAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<RadioObject> getItems() {
        return items;
    }

    public void setItems(ArrayList<RadioObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take its layout params
        // from the RecyclerView, while the RecyclerView does the attaching.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_radio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RadioObject radio = items.get(position);
        holder.titleText.setText(radio.getTitle());
        holder.subtitleText.setText(radio.getSubtitle());
        // An empty or null artwork address skips Picasso and shows the audio icon directly. With
        // an address, the same icon shows while the image loads and stays if the load fails.
        // Setting an image in both branches also clears artwork left on a recycled row.
        if (!TextUtils.isEmpty(radio.getArtworkUrl())) {
            Picasso.with(activity).load(radio.getArtworkUrl()).placeholder(R.drawable.ic_audio).error(R.drawable.ic_audio).into(holder.artworkImage);
        } else {
            holder.artworkImage.setImageResource(R.drawable.ic_audio);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView artworkImage;
        TextView titleText;
        TextView subtitleText;

        ViewHolder(View itemView) {
            super(itemView);
            artworkImage = (ImageView) itemView.findViewById(R.id.img_artwork);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            subtitleText = (TextView) itemView.findViewById(R.id.txt_subtitle);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the position stays correct
                    // after rows are inserted or removed without a rebind. The listener is called
                    // without a null check, so setOnItemClickListener has to come before rows can
                    // be tapped.
                    listener.onItemClick(view, getAdapterPosition());
                }
            });
        }
    }
}
