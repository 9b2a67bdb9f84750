package com.ts.sdk.ui.controlflow.session.authenticator.questions.registration

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.ts.sdk.ui.views.styles.AdapterWithStyleBundle
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.UIStyleBuilder
import com.ts.sdk.ui.views.styles.getStyleBuilder

import timber.log.Timber

/*
    This is the adapter for the TSQuestionsControl which will be used along the flow for displaying the questions in a columns form
    Its role is to allow easy display and update of questions list
 */
class TSQuestionsRegistrationAdapter(
    styleBundle: StyleBundle,
    private val questionsCollection: Set<String>,
    private val registrationView: TSQuestionsRegistrationView
) :
    AdapterWithStyleBundle<QuestionsRegisterVH>(styleBundle) {

    // An application managed list of security question data.
    private val listOfQuestionData = ArrayList<RegistrationQuestionData>()

    /**
     * There is one row type. onCreateViewHolderWithStyle ignores viewType and always builds a
     * QuestionsRegisterVH.
     */
    override fun getItemViewType(position: Int): Int {
        // Every item is a question registration row
        return 5
    }

    override fun getItemCount(): Int {
        return listOfQuestionData.size
    }

    val styleBuilder: UIStyleBuilder =
        uiContext.getStyleBuilder().apply {
            hasIcon = true
            isRow = true
            screenName = styleBundle.screenName.tag
            supportFocusAndErrorStates = true
            build()
        }

    /**
     * Initializers run in declaration order, so listOfQuestionData already exists when this fills
     * it. It runs after styleBuilder is built.
     */
    init {
        initQuestionsArrayList()
    }


    override fun onCreateViewHolderWithStyle(parent: ViewGroup, viewType: Int): QuestionsRegisterVH {
        return QuestionsRegisterVH(parent, registrationView)
    }

    /**
     * This method fills an item view inside the RecyclerView of questions with a question data,
     * it also sends the position of the question for later access (for instance, select button saves this position)
     */
    override fun onBindViewHolder(questionsVH: QuestionsRegisterVH, position: Int) {
        val questionData = listOfQuestionData[position]
        questionsVH.setRegistrationQuestion(questionData)

        // The text is captured at bind time and used by both click listeners until the row is
        // bound again; the position is read when clicked. A row added by addQuestionToAdapter gives null here.
        val currentQuestionText = questionData.securityQuestion?.getSecurityQuestionText()
        questionsVH.deleteAnswerBtn.setOnClickListener(
            object: View.OnClickListener {
                override fun onClick(v: View?) {
                    val currentPosition = questionsVH.adapterPosition
                    if (currentPosition == RecyclerView.NO_POSITION) return
                    registrationView.removeQuestionFromView(currentQuestionText, currentPosition)
                }
            }
        )
        questionsVH.selectAnswerBtn.setOnClickListener(
            object: View.OnClickListener {
                override fun onClick(v: View?) {
                    val currentPosition = questionsVH.adapterPosition
                    if (currentPosition == RecyclerView.NO_POSITION) return
                    showQuestionsAlertDialog(questionsVH, currentQuestionText, currentPosition)
                }
            }
        )
    }

    /**
     * This is used to update the selected question value and possible answer, in the array list of questions data which constructs this adapter,
     * In this function the new question is selected from the control which has a method to return the new question data as it should be.
     * * @param questionText this is a question which needs to be updated
     * * @param position this is the position of the question data item in the adapter
     */
    internal fun updateQuestionInAdapter(questionText: String, position: Int) {
        val newQuestion = registrationView.getRegistrationQuestionData(questionText)
        // When getRegistrationQuestionData returns null, the list and the view stay unchanged.
        newQuestion?.let{
            // A position equal to the size, one past the last row, is logged and ignored.
            if (listOfQuestionData.size==position){
                Timber.d("updateQuestionInAdapter: size of adapter: ${listOfQuestionData.size} with position $position")
                return
            }
            // This replaces the whole data object at this position rather than editing the old
            // one.
            listOfQuestionData.set(position, it)
            notifyItemChanged(position) // QuestionData has been updated
        }
    }

    /**
     * This is used to remove the question in this adapter in the array list of questions data which constructs this adapter,
     * * @param position this is the position of the question data item in the adapter.
     */
    internal fun removeQuestionFromAdapter(position: Int){
        // A position equal to the size, one past the last row, is logged and ignored.
        if (listOfQuestionData.size==position){
            Timber.d("removeQuestionFromAdapter: size of adapter: ${listOfQuestionData.size} with position $position")
            return
        }
        listOfQuestionData.removeAt(position)
        notifyItemRemoved(position) // QuestionData has been removed
    }

    /**
     * This is used to add a question to the array list of questions data which constructs this adapter
     */
    internal fun addQuestionToAdapter()
    {
        // The new row starts with no question, answer or status. It is bound with a null question
        // text.
        listOfQuestionData.add(RegistrationQuestionData())
        notifyItemInserted(listOfQuestionData.lastIndex) // QuestionData has been added at the last position
    }

    /**
    Initializes the array list with the question data of every question text in questionsCollection.
     */
    private fun initQuestionsArrayList() {
        for (questionText in questionsCollection) {
            val currentQuestionData = registrationView.getRegistrationQuestionData(questionText)
            // Question texts with no data are skipped, so the list can be shorter than
            // questionsCollection. Its order follows the Set's iteration order.
            currentQuestionData?.let{listOfQuestionData.add(it)}
        }
    }

    /**
     * This presents an alert dialog will all possible remaining questions which should be presented to user for selection
     */
    private fun showQuestionsAlertDialog(questionsVH: QuestionsRegisterVH, currentQuestionText: String?, viewHolderIndex:Int)
    {
        // Get questions from selection
        val questionsAvailableForSelection = registrationView.questionsToSelectFrom
        val contxt = questionsVH.answerInput.context

        // Create an alert dialog builder.
        val builder = AlertDialog.Builder(contxt)
        builder.setTitle("Please select a question:")
        // The dialog cannot be dismissed by tapping outside. The user must pick an item or press
        // Cancel, and Cancel leaves the current question as it was.
        builder.setCancelable(false)
        val items = questionsAvailableForSelection.toTypedArray()
        builder.setItems(items) { _, which -> // When the user clicks an option, "which" holds which item was selected.
            currentQuestionText?.let { registrationView.unSelectQuestion(currentQuestionText)}
            // which indexes the same collection that built items, so elementAt returns the label
            // the user tapped.
            val selectedQuestion = questionsAvailableForSelection.elementAt(which)
            registrationView.selectQuestion(selectedQuestion, viewHolderIndex)
        }
        builder.setNegativeButton("Cancel") { _, _ ->
            // Cancel button
        }
        builder.show()
    }
}
