/*
 * Shows a list of UserDownloads rows in a RecyclerView, one row per entry with the file name and a
 * labelled download date. The RecyclerView inflates rows through onCreateViewHolder, then
 * onBindViewHolder fills each recycled holder from the list entry at its position.
 */
package ke.co.kenyalaw.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ke.co.kenyalaw.R;
import ke.co.kenyalaw.database.UserDownloads;
import ke.co.kenyalaw.utils.Utilities;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    /**
     * The list is kept as passed in, not copied, so the row count and contents follow whatever the
     * caller's list holds. It must not be null, or getItemCount throws.
     */
    private List<UserDownloads> downloadsList;

    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public TextView fileName,downloadDate;

        public DownloadViewHolder(View view) {
            super(view);
            fileName = view.findViewById(R.id.fileName);
            downloadDate = view.findViewById(R.id.downloadDate);
        }
    }


    public DownloadAdapter(List<UserDownloads> downloadsList) {
        this.downloadsList = downloadsList;
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_list_row, parent, false);

        return new DownloadViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        UserDownloads downloads = downloadsList.get(position);
        holder.fileName.setText(downloads.getFileName());
        // The date text is whatever Utilities.dateFormatDownloadDate returns for the stored Date,
        // with "Date: " put in front.
        holder.downloadDate.setText("Date: " + Utilities.dateFormatDownloadDate(downloads.getDownloadDate()));
    }

    @Override
    public int getItemCount() {
        return downloadsList.size();
    }
}
