/*
 * Fills each download list row with an item's version, description and vehicle number, then shows
 * either a pre-download layout or a progress layout. bindViewHolder sets the shared text, then
 * calls bindProgressState. That method hands off to bindIdleState when the item has no Progress
 * yet. Otherwise it shows the progress views and picks the icon and status text from the numeric
 * status code. Rows are reused, so each state sets the visibility of the views it touches instead
 * of relying on layout defaults.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.View;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.storage.StorageUtil;
import com.jallalor.mds.sdk.httpbean.DownloadVehicleData;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.recyclerview.RecyclerViewHolder;

import java.util.List;

public class DownloadFileAdapter extends BaseRecyclerAdapter<DownloadVehicleData>{


    /**
     * Uses the standard row layout, which supplies every view id looked up in the bind methods.
     */
    public DownloadFileAdapter(Context context, List<DownloadVehicleData> items) {
        super(context, items, R.layout.download_file_list_item_view);
    }

    /**
     * Any custom layout passed here must contain the same view ids, or the holder lookups below
     * will not find them.
     */
    public DownloadFileAdapter(Context context, List<DownloadVehicleData> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(RecyclerViewHolder holder, DownloadVehicleData data, int position) {
        holder.getTextView(R.id.tvFileVersion).setText(data.getMaxver() + " " + data.getDesc());
        holder.getTextView(R.id.tvLoadFileName).setText(data.getVehiclenum());

        // Runs after the text is set because the idle path rewrites tvFileVersion with the same
        // value.
        bindProgressState(data,holder);

    }

    /**
     * 下载时的进度状态
     * @param data
     */
    private void bindProgressState(DownloadVehicleData data, RecyclerViewHolder holder){
        // A null Progress marks an item whose download has never started, so the row shows its
        // pre-download layout.
        Progress progress = data.getProgress();
        if (progress == null) {
            bindIdleState(data,holder);
            return;
        }

        // Converts the fraction to a whole percentage by truncation, for example 0.537 times 100
        // gives 53.7, which the int cast makes 53.
        holder.getProgressBar(R.id.progressBarLoad).setProgress((int) (progress.fraction * 100));
        holder.getProgressBar(R.id.progressBarLoad).setVisibility(View.VISIBLE);
        holder.getView(R.id.llDownloadBeforeShow).setVisibility(View.GONE);
        holder.getView(R.id.llDownloadDetailContent).setVisibility(View.VISIBLE);
        holder.getTextView(R.id.tvDownloadAfterLoadProgressAndFileSize).setVisibility(View.VISIBLE);
        // Shows bytes received against the item's total size, both formatted by StorageUtil, in
        // place of the plain size label hidden on the next line.
        holder.getTextView(R.id.tvDownloadAfterLoadProgressAndFileSize).setText(StorageUtil.formatSize(progress.currentSize)+"/"+ StorageUtil.formatSize(data.getFilesize()) );
        holder.getTextView(R.id.tvFileSize).setVisibility(View.GONE);
        switch (progress.status) {
            // not started / paused
            case 0:
			case 3:
				holder.getTextView(R.id.tvLoadFileSize).setText(R.string.str_download_pause_msg);
                holder.getImageView(R.id.ivDownloadState).setImageResource(R.drawable.download_continue);
                holder.getProgressBar(R.id.progressBarLoad).setVisibility(View.VISIBLE);
				break;
			// waiting
			case 1:
                holder.getImageView(R.id.ivDownloadState).setImageResource(R.drawable.download_continue);
                holder.getTextView(R.id.tvLoadFileSize).setText(R.string.str_download_waitting_msg);
                holder.getProgressBar(R.id.progressBarLoad).setVisibility(View.VISIBLE);
				break;
			// downloading
			case 2:
                holder.getImageView(R.id.ivDownloadState).setImageResource(R.drawable.download_pause);
                // Speed is formatted like a size and suffixed per second, so 512000 would read as
                // a formatted size followed by "/S".
                holder.getTextView(R.id.tvLoadFileSize).setText( StorageUtil.formatSize(progress.speed )+ "/S");
                break;
			// failed
			case 4:
                holder.getImageView(R.id.ivDownloadState).setImageResource(R.drawable.download_continue);
                holder.getTextView(R.id.tvLoadFileSize).setText(R.string.str_download_failed_msg);
                // A failed download keeps the detail area visible but drops the bar, since its
                // partial progress is no longer meaningful.
                holder.getProgressBar(R.id.progressBarLoad).setVisibility(View.GONE);
				break;
			// downloaded and unzipped
			case 5:
                holder.getImageView(R.id.ivDownloadState).setImageResource(R.drawable.download_finish);
                holder.getProgressBar(R.id.progressBarLoad).setVisibility(View.GONE);
                holder.getTextView(R.id.tvLoadFileSize).setText(R.string.str_download_and_unzip_finish_msg);
                // Clears the received/total text so a finished row shows only the completion
                // message.
                holder.getTextView(R.id.tvDownloadAfterLoadProgressAndFileSize).setText("");
				break;
            // unzipping
            case 6:
                holder.getTextView(R.id.tvLoadFileSize).setText(R.string.str_download_unzipping_msg);
                holder.getImageView(R.id.ivDownloadState).setImageResource(R.drawable.download_pause);
                break;
            // network error
            case 8:
                holder.getImageView(R.id.ivDownloadState).setImageResource(R.drawable.download_pause);
                holder.getTextView(R.id.tvLoadFileSize).setText(R.string.str_download_net_error);
                break;
            // Unlisted codes, such as 7, set no icon or status text, so those views keep whatever
            // the reused row last displayed.
            default:
                break;

            }

    }


    /**
     * 下载前的状态
     * @param data
     */
    private void bindIdleState(DownloadVehicleData data,RecyclerViewHolder holder){
        // Hides the bar set visible by any earlier progress binding on this reused row.
        holder.getProgressBar(R.id.progressBarLoad).setVisibility(View.GONE);
        holder.getTextView(R.id.tvLoadFileSize).setText("");
        holder.getImageView(R.id.ivDownloadState).setImageResource(R.drawable.download_start);
        holder.getTextView(R.id.tvFileVersion).setText(data.getMaxver() + " " + data.getDesc());

        // Swaps the two layout groups in the opposite direction from bindProgressState.
        holder.getView(R.id.llDownloadBeforeShow).setVisibility(View.VISIBLE);
        holder.getView(R.id.llDownloadDetailContent).setVisibility(View.GONE);
        holder.getTextView(R.id.tvDownloadAfterLoadProgressAndFileSize).setText("");
        holder.getTextView(R.id.tvFileSize).setVisibility(View.VISIBLE);
        // Before downloading, the total file size is the only size shown.
        holder.getTextView(R.id.tvFileSize).setText(StorageUtil.formatSize(data.getFilesize()));
    }

}
