/*
 * Shows FAQ entries in a RecyclerView, pairing the two lists by index, so row i shows
 * questions.get(i) above answers.get(i).
 */
package Adaptors;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uninstall.apps.uninstall.free.R;

public class FAQAdaptor extends RecyclerView.Adapter<FAQAdaptor.MyViewHolder> {

    List<String> questions = new ArrayList<>();
    List<String> answers = new ArrayList<>();
    Context context;


    /**
     * Keeps the caller's lists rather than copies, so changes to them appear after a notify call
     * on this adapter.
     */
    public FAQAdaptor(Context context, List<String> questions, List<String> answers) {
        this.questions = questions;
        this.answers = answers;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_item_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.questionText.setText(questions.get(position));
        holder.answerText.setText(answers.get(position));

    }

    @Override
    public int getItemCount() {
        // The count comes from questions only, so answers needs at least as many entries or
        // binding throws IndexOutOfBoundsException.
        return questions.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView questionText, answerText;

        /**
         * The two text views are looked up once per holder and reused on every bind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.questionTxt);
            answerText = itemView.findViewById(R.id.answerTxt);

        }
    }
}
