/*
 * Shows the active surveys in a list and opens the interview preparation screen for the survey the
 * user taps. onCreate gets the view model through a factory built from AppModule's repository and
 * preferences. It then creates an adapter whose click callback copies the survey's fields into
 * Intent extras, and attaches that adapter to the RecyclerView. Two coroutines in lifecycleScope
 * collect the view model's flows: each new survey list goes to adapter.submitList, and each
 * non-null message is shown as a short toast.
 */
package com.lannotra.app.ui.survey

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannotra.app.R
import com.lannotra.app.data.local.SurveyEntity
import com.lannotra.app.di.AppModule
import com.lannotra.app.di.ViewModelFactory
import com.lannotra.app.ui.adapters.SurveyAdapter
import com.lannotra.app.ui.interview.InterviewPrepareActivity
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SurveyListActivity : AppCompatActivity() {
    private lateinit var viewModel: SurveyListViewModel
    lateinit var adapter: SurveyAdapter
    val TAG = "SurveyListActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate called")
        setContentView(R.layout.activity_survey_list)

        // ViewModelProvider hands back the same instance after a configuration change, so the load
        // started in the view model's init runs once, not on every rotation.
        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(AppModule.provideRepository(this), AppModule.providePreferences(this))
        ).get(SurveyListViewModel::class.java)
        Log.d(TAG, "ViewModel created")

        // Runs once per tap. The five extras use string-literal keys, so the receiving activity
        // must read them under exactly these names.
        adapter = SurveyAdapter { survey: SurveyEntity ->
            Log.d(TAG, "Survey selected: ${survey.namaSurvei} (${survey.kodeSurvei})")
            val intent = Intent(this, InterviewPrepareActivity::class.java)
            intent.putExtra("surveyName", survey.namaSurvei)
            intent.putExtra("surveyCode", survey.kodeSurvei)
            intent.putExtra("questionsJson", survey.pertanyaanJson)
            intent.putExtra("roster", survey.roster)
            intent.putExtra("pertanyaanRosterJson", survey.pertanyaanRosterJson)
            startActivity(intent)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerSurveys)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        Log.d(TAG, "RecyclerView setup complete")

        // The StateFlow starts with an empty list, so the adapter may first get that empty list
        // before the loaded one. collectLatest cancels an unfinished block when a newer list
        // arrives.
        lifecycleScope.launch {
            viewModel.surveys.collectLatest { list ->
                Log.d(TAG, "Surveys list updated: ${list.size} items")
                list.forEach { 
                    Log.d(TAG, "  - ${it.namaSurvei} (${it.kodeSurvei})")
                }
                adapter.submitList(list)
            }
        }
        Log.d(TAG, "Survey collection launched")

        lifecycleScope.launch {
            // The initial null is skipped. A StateFlow replays its current value to each new
            // collector, so after the activity is recreated the last message is toasted again.
            viewModel.message.collectLatest { msg ->
                if (msg != null) {
                    Log.d(TAG, "Message: $msg")
                    Toast.makeText(this@SurveyListActivity, msg, Toast.LENGTH_SHORT).show()
                }
            }
        }
        Log.d(TAG, "Message collection launched")
    }
}
