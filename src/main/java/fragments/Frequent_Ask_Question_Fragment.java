/*
 * Shows a scrollable list of question and answer pairs read from two string-array resources, and
 * sets up the activity's shared header for this screen: it shows the menu button and wires it to
 * this fragment, expands the app bar, hides the footer and sets the title. onCreateView inflates
 * the layout and then runs initViews, which finds the views, gives the RecyclerView a vertical
 * LinearLayoutManager and calls loadData. loadData fills the two parallel lists and hands them to
 * FAQAdaptor. Tapping the menu button replaces this screen in the target frame with Menu_Fragment.
 */
package fragments;

import Adaptors.FAQAdaptor;

import AppDelegate.AppDelegate;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uninstall.apps.uninstall.free.R;

public class Frequent_Ask_Question_Fragment extends Fragment implements View.OnClickListener {

  View rootView;
  RecyclerView faqRecyclerView;
  LinearLayoutManager layoutManager;
  Context context;
  FAQAdaptor faqAdaptor;
  private ArrayList<String> questions = new ArrayList<String>();
  private ArrayList<String> answers = new ArrayList<String>();
  ImageButton menuButton;
  TextView titleText;
  RelativeLayout footerLayout;
  AppBarLayout appBarLayout;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.frequently_ask_question_fragment, container, false);
    initViews();
    return rootView;
  }

  /**
   * Must run after rootView is inflated, because the RecyclerView is looked up inside it. The
   * header, footer and app bar views belong to the activity, so getActivity() must already be
   * attached, as it is during onCreateView.
   */
  private void initViews() {

    context = getActivity();
    menuButton = getActivity().findViewById(R.id.menuImg);
    menuButton.setVisibility(View.VISIBLE);
    menuButton.setOnClickListener(this);
    appBarLayout = getActivity().findViewById(R.id.appBarLayout);
    appBarLayout.setExpanded(true, true);
    // hiding footer
    footerLayout = getActivity().findViewById(R.id.footerRel);
    footerLayout.setVisibility(View.GONE);
    titleText = getActivity().findViewById(R.id.titleTxt);
    titleText.setText(context.getResources().getString(R.string.faq));
    faqRecyclerView = rootView.findViewById(R.id.faqRv);
    layoutManager = new LinearLayoutManager(context);
    faqRecyclerView.setLayoutManager(layoutManager);
    loadData();
  }

  private void loadData() {

    // The lists are fields that outlive each onCreateView, so clearing them first stops entries
    // from doubling when the view is created again.
    questions.clear();
    answers.clear();
    List<String> questionArray = Arrays.asList(getResources().getStringArray(R.array.question));
    List<String> answerArray = Arrays.asList(getResources().getStringArray(R.array.answer));

    // The question count sets the loop bound, so the answer array needs at least as many entries
    // or get(i) throws IndexOutOfBoundsException. Extra answers are ignored: 5 questions and 6
    // answers give 5 pairs.
    for (int i = 0; i < questionArray.size(); i++) {
      questions.add(questionArray.get(i));
      answers.add(answerArray.get(i));
    }
    faqAdaptor = new FAQAdaptor(context, questions, answers);
    faqRecyclerView.setAdapter(faqAdaptor);
  }

  @Override
  public void onClick(View v) {

    // The menu button is the only view registered with this listener, so it is the only case
    // handled.
    switch (v.getId()) {

      case R.id.menuImg:
        AppDelegate.loadFragmentWithTransition(
            getFragmentManager(), new Menu_Fragment(), R.id.targetFrameLayout);
        break;
    }
  }
}
