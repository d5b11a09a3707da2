/*
 * Binds a list of image paths to thumbnail cells, loading each picture with Glide, and runs a
 * multi-select mode kept in the static list WorkDoneActivity.selectedPositions. A tap on a
 * thumbnail opens WorkDoneActivity's done screen while that list is empty, and otherwise hides the
 * cell's select button and records the position. The select button shows itself again, drops the
 * position from the list and rebinds every cell. Item ids and view types both equal the position,
 * so an id belongs to a slot rather than to an image path.
 */
package com.seltalia.eyescolorchanger.eyelens.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltalia.eyescolorchanger.eyelens.R;
import com.seltalia.eyescolorchanger.eyelens.WorkDoneActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

@SuppressLint({"NewApi", "InflateParams"})
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ThumbnailHolder> {
    private ArrayList<String> imagePaths = new ArrayList<>();
    int selectedCount = 0;
    public ArrayList<String> allImagePaths = new ArrayList<>();

    private Context context;

    private LayoutInflater inflater;

    public GalleryAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // imagePaths and allImagePaths become the same list object as the caller's argument, so a
        // change made through any one of the three is seen by all.
        this.imagePaths = list;
        this.allImagePaths = list;
        Log.d("tag", "adapter this.allImageList :: " + this.imagePaths.size());
        // Must run before the adapter is attached to a RecyclerView, which throws if stable ids
        // are changed once observers are registered.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return this.imagePaths.size();
    }

    @Override
    public void onBindViewHolder(final GalleryAdapter.ThumbnailHolder holder, final int position) {
        // Glide loads asynchronously into the holder's view, so the picture can appear after
        // binding returns.
        Glide.with(context).load(this.imagePaths.get(position)).into(holder.previewImage);
        holder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the adapter's context is a WorkDoneActivity; an empty selection
                // means the tap opens the done screen for this position.
                if (WorkDoneActivity.selectedPositions.size() == 0) {
                    ((WorkDoneActivity) context).openDoneScreen(position);
                    return;
                }
                // A repeated tap adds the same position again.
                holder.selectButton.setVisibility(View.INVISIBLE);
                WorkDoneActivity.selectedPositions.add(position);
            }
        });
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.selectButton.setVisibility(View.VISIBLE);
                // Walks the shared list by index and removes entries equal to this bound position.
                for (int i = 0; i < WorkDoneActivity.selectedPositions.size(); i++) {
                    if (position == WorkDoneActivity.selectedPositions.get(i)) {
                        WorkDoneActivity.selectedPositions.remove(i);
                    }
                }
                // A full rebind, because the select state of other cells can depend on the changed
                // list.
                GalleryAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public GalleryAdapter.ThumbnailHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent without attaching gives the row the parent's layout params;
        // RecyclerView attaches it itself.
        return new ThumbnailHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.open_gallery_adapter, viewGroup, false));
    }

    @Override
    public long getItemId(int position){
        // The position serves as the stable id, matching setHasStableIds in the constructor.
        return position;
    }

    @Override
    public int getItemViewType(int position){
        // Each position is its own view type, so RecyclerView never hands a holder bound at one
        // position to another.
        return position;
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView previewImage;
        public ImageButton selectButton;

        public ThumbnailHolder(View view) {
            super(view);
            this.rootView = view;
            this.previewImage = view.findViewById(R.id.gallery_image_preview_item);
            this.selectButton = view.findViewById(R.id.imgbtn_select);
        }
    }
}
