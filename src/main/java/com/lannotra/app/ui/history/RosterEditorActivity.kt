/*
 * Lets the user edit a table of roster answers passed in by the launching screen and hands the
 * edited table back as its result. onCreate parses the "rosterJson" extra into the shared `rows`
 * list, one list of strings per row. It gives that same list instance to RosterRowAdapter. The add
 * button appends blank rows to it, and the save button writes whatever the list holds at that
 * moment back to JSON. Cancel ends the screen without returning data.
 */
package com.lannotra.app.ui.history

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannotra.app.R
import com.lannotra.app.util.parseAsQuestionList
import org.json.JSONArray
import org.json.JSONObject

class RosterEditorActivity : AppCompatActivity() {
    private lateinit var adapter: RosterRowAdapter
    /**
     * The adapter receives this exact instance, so its contents when save is pressed are what gets
     * returned.
     */
    private val rows = mutableListOf<MutableList<String>>()
    private var rosterQuestions: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_roster)

        val recycler = findViewById<RecyclerView>(R.id.recyclerRoster)
        recycler.layoutManager = LinearLayoutManager(this)

        // Expect extras: rosterJson (array of arrays with {jawaban: "..."}), rosterQuestionsJson
        val rosterJson = intent.getStringExtra("rosterJson") ?: ""
        val rosterQuestionsJson = intent.getStringExtra("rosterQuestionsJson") ?: ""
        rosterQuestions = parseAsQuestionList(rosterQuestionsJson)

        // Text that does not parse as a JSON array falls back to an empty array, so the editor
        // opens with no rows instead of failing.
        val arr = try { JSONArray(rosterJson) } catch (t: Throwable) { JSONArray() }
        for (i in 0 until arr.length()) {
            val rowArray = arr.opt(i)
            // Entries that are not arrays are skipped, so they are also absent from the saved
            // output.
            if (rowArray is JSONArray) {
                val rowValues = mutableListOf<String>()
                for (j in 0 until rowArray.length()) {
                    // Each cell may be an object holding "jawaban" or a bare value. For example,
                    // [{"jawaban":"5"}, 7] becomes ["5", "7"], and an object without "jawaban"
                    // becomes "". Rows keep their own lengths, which need not match.
                    val v = rowArray.optJSONObject(j)?.optString("jawaban", "") ?: rowArray.optString(j, "")
                    rowValues.add(v)
                }
                rows.add(rowValues)
            }
        }

        adapter = RosterRowAdapter(rows, rosterQuestions)
        recycler.adapter = adapter

        val btnAdd = findViewById<Button>(R.id.buttonAddRow)
        val btnCancel = findViewById<Button>(R.id.buttonCancelRoster)
        val btnSave = findViewById<Button>(R.id.buttonSaveRoster)

        btnAdd.setOnClickListener {
            // A new row takes its width from the first row; if the first row has 3 values, the new
            // row is ["", "", ""]. With no rows yet, it gets a single column.
            val cols = rows.firstOrNull()?.size ?: 1
            val empty = MutableList(cols) { "" }
            rows.add(empty)
            // The new row was appended, so its position is the last index.
            adapter.notifyItemInserted(rows.size - 1)
        }

        btnCancel.setOnClickListener { setResult(RESULT_CANCELED); finish() }

        btnSave.setOnClickListener {
            // Convert rows back to JSON array of arrays of {jawaban}
            val arrOut = JSONArray()
            // Every cell is written as {"jawaban": value}, so bare values from the input come back
            // as objects.
            for (row in rows) {
                val rowArr = JSONArray()
                for (v in row) {
                    val obj = JSONObject()
                    obj.put("jawaban", v)
                    rowArr.put(obj)
                }
                arrOut.put(rowArr)
            }
            val result = Intent()
            // The result uses the same extra key as the input, so the caller can read it the way
            // it built it.
            result.putExtra("rosterJson", arrOut.toString())
            setResult(RESULT_OK, result)
            finish()
        }
    }
}
