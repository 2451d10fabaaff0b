/*
 * Shows a list of image files as thumbnail rows, opens a tapped image in an outside viewer and
 * removes an entry after the user confirms in a dialog. onBindViewHolder loads each thumbnail with
 * Glide and attaches both click handlers for that row, and the delete handler goes through
 * removeDialog. removeDialog drops the entry from the adapter's list and, by the same index, from
 * the string list stored in TinyDB under "multipletScanned". Both lists must therefore hold
 * matching items in the same order.
 */
package com.syrebex.cam.document.scanner.apps.free.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.syrebex.cam.document.scanner.apps.free.R;
import com.syrebex.cam.document.scanner.apps.free.utils.TinyDB;

import java.io.File;
import java.util.ArrayList;

public class ImagesToBookAdapter extends RecyclerView.Adapter<ImagesToBookAdapter.MyViewHolder> {
    TinyDB tinyDB;
    private Context context;
    /**
     * Holds the caller's list reference, so removals made here also change the caller's list.
     */
    private ArrayList<File> imageFileList;

    public ImagesToBookAdapter(Context context, ArrayList<File> imageFileList) {
        this.context = context;
        this.imageFileList = imageFileList;
        // Built on the application context, so the helper keeps no reference to an activity passed
        // in as context.
        tinyDB = new TinyDB(context.getApplicationContext());
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself, and attaching here
        // would make it throw.
        View view = LayoutInflater.from(this.context).inflate(R.layout.rv_scanned_images_item, parent, false);
        return new MyViewHolder(view);
    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // thumbnail(0.1f) first shows a copy at a tenth of the size, then the full image
        // cross-fades in.
        Glide.with(this.context)
                .load(imageFileList.get(position)).transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(0.1f)
                .into(holder.ivIcon);

        holder.ivBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index captured when this row was bound.
                removeDialog(imageFileList.get(position), position);
            }
        });
        holder.ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the image to whichever app handles ACTION_VIEW for images. The file goes
                // out as a content URI from the FileProvider registered under the package name,
                // and the read flag lets the receiving app open it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                File file = new File(imageFileList.get(position).getAbsolutePath());
                Uri photoURI = FileProvider.getUriForFile(context, "com.syrebex.cam.document.scanner.apps.free", file);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(photoURI, "image/*");
                context.startActivity(intent);
            }
        });
    }

    public int getItemCount() {
        return this.imageFileList.size();
    }

    private void removeDialog(final File imagePath, final int position) {
        new AlertDialog.Builder(this.context)
                .setTitle("Remove")
                .setMessage(R.string.remove_msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // notifyDataSetChanged rebinds every row, so each row's click handlers
                        // pick up the shifted positions after the removal.
                        imageFileList.remove(position);
                        notifyDataSetChanged();
                        // Removes the same index from the stored list and writes the list back
                        // under the same key.
                        ArrayList<String> multipleScannedDocuments = tinyDB.getListString("multipletScanned");
                        multipleScannedDocuments.remove(position);
                        tinyDB.putListString("multipletScanned", multipleScannedDocuments);

                    }
                })
                .setNegativeButton(R.string.no, null)
                .setIcon(android.R.drawable.ic_delete)
                .show();
    }


    /**
     * Looks up the thumbnail and delete-button views once per inflated row, so binding does not
     * search the layout again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivBtnDelete;
        ImageView ivIcon;
        View mView;

        public MyViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.ivIcon);
            ivBtnDelete =  view.findViewById(R.id.btnDelete);
            mView = view;
        }
    }
}
