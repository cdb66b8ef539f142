/*
 * Shows the signed-in user's YouTube subscriptions in a list whose rows open ChannelActivity. The
 * channels field starts empty, so the adapter first shows no rows; an AsyncLoader fetches the
 * channels through YoutubeClient, then replaces the field and calls notifyDataSetChanged. The
 * inner adapter and row holders read that field on every call, so they follow the replacement.
 */
package com.renrotix.listen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrotix.listen.R;
import com.renrotix.listen.model.ChannelObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import unnamed.AsyncLoader;
import unnamed.YoutubeClient;

/**
 * The signed-in user's YouTube subscriptions; a tap opens the channel in ChannelActivity.
 */
public class SubscribeActivity extends BaseAppCompatActivity {

    /**
     * Replaced as a whole after loading, never added to; the adapter and the click handlers read
     * it fresh each time.
     */
    private ArrayList<ChannelObject> channels = new ArrayList<ChannelObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_list);
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.account_subscriptions);

        final ChannelAdapter adapter = new ChannelAdapter();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        final View progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        new AsyncLoader(this) {
            ArrayList<ChannelObject> result;

            @Override
            protected void doInBackground() {
                result = new YoutubeClient(activity).getSubscriptions();
            }

            @Override
            protected void onPostExecute() {
                progressBar.setVisibility(View.GONE);
                // The list is swapped before notifying, so the redraw counts and binds the new
                // channels.
                channels = result;
                adapter.notifyDataSetChanged();
                // The empty view shows only when the fetch returned no channels.
                findViewById(R.id.view_empty).setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.start();
    }

    /**
     * Not static, so it can reach the outer channels field and the activity.
     */
    class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelHolder> {

        @Override
        public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without attaching to the parent, because RecyclerView adds them
            // itself.
            return new ChannelHolder(LayoutInflater.from(activity).inflate(R.layout.item_channel, parent, false));
        }

        @Override
        public void onBindViewHolder(ChannelHolder holder, int position) {
            ChannelObject channel = channels.get(position);
            holder.title.setText(channel.getTitle());
            // The default avatar shows while the picture loads and stays if loading fails.
            Picasso.with(activity).load(channel.getImage()).placeholder(R.drawable.default_user_avatar)
                    .error(R.drawable.default_user_avatar).into(holder.avatar);
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        class ChannelHolder extends RecyclerView.ViewHolder {
            final ImageView avatar;
            final TextView title;

            ChannelHolder(View view) {
                super(view);
                avatar = (ImageView) view.findViewById(R.id.img_avatar);
                title = (TextView) view.findViewById(R.id.txt_title);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ChannelActivity.class);
                        // getAdapterPosition gives the row's index at tap time rather than at bind
                        // time, so recycled rows open the right channel.
                        intent.putExtra("object", channels.get(getAdapterPosition()));
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
