/*
 * Displays a list of question strings in a RecyclerView, one row each. A tapped row's position
 * goes to an optional WifiCredentialsListener through onCredentialsEntered, with two null
 * arguments.
 */
package com.dorvinex.chessapp.ui.aftergame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.selmetec.chess.R;
import com.selmetec.devices.DeviceListAdapter;
import com.selmetec.wifisetup.WifiCredentialsListener;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    private final static String LOG_TAG = DeviceListAdapter.class.getSimpleName();

    private final List<String> questions;
    private final WifiCredentialsListener callback;


    /**
     * Keeps the caller's list itself rather than a copy, so the item count and bindings follow its
     * current contents; a null callback makes row clicks do nothing.
     */
    public QuestionAdapter(@NonNull List<String> devices, @Nullable WifiCredentialsListener callbackReference) {
        questions = devices;
        callback = callbackReference;
    }

    @Override
    public int getItemCount() {
        return this.questions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {

        String question = questions.get(position);
        holder.questionText.setText(question);

    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                     int viewType) {
        // Inflates with the parent for layout params but with attachToRoot false, since
        // RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gpt_quetion_row, parent, false);

        return new QuestionViewHolder(itemView);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView questionText;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.quetion);
            // The holder is the click listener for the whole row, so a tap anywhere on it reports
            // the position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row's position is
            // not known, and that value is passed on unchanged.
            if (callback != null) {
                callback.onCredentialsEntered(null, null, getAdapterPosition());
            }
        }
    }
}
