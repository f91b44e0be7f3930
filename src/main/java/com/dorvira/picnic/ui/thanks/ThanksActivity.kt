/*
 * Shows three fixed name lists on the thanks screen. Each list is written into its own TextView as
 * one string, with a newline after every entry, so each text ends with a newline. A single
 * StringBuilder is reused and cleared before each list. The back image finishes the activity.
 */
package com.dorvira.picnic.ui.thanks

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.dorvira.picnic.R.id as ViewIds
import com.dorvira.picnic.ui.base.BaseActivity
import com.tianmei.xj.R

class ThanksActivity : BaseActivity() {

    /**
     * Entries are shown exactly as written and in list order, with any repeats or spacing kept.
     */
    private val contributors: List<String> = listOf(
            "Alex Morgan", "Blake Turner", "Casey Reed", "Dana Brooks",
            "Eli Foster", "Finn Harper", "Gale Hudson", "Hana Ellis",
            "Ivy Carter", "Jordan Pace", "Kai Monroe ", "Lane Porter",
            "Milo Grant", "Nora Quinn", "Owen Price", "Piper Shaw",
            "Rae Sutton", "Sam Whitley", "Toby Lowell"
    )

    private val translators = listOf("Gabe", "NOEL ROSS DAY", "Wren Ada Holt", "Zephyr")

    private val interviewers = listOf(
            "NOEL ROSS DAY", "Wren Ada Holt", "Chungsin girls’ High school",
            "Xena Bishop", "Yara Cole", "Bluelark", "Tess Vale", "Uma Frost",
            "Wren Ada Holt", "Vince Arden"
    )

    override fun getLayoutResId() = R.layout.activity_thanks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // For a list of four names, the TextView gets four lines, each ending in "\n", including
        // the last.
        StringBuilder().let {
            contributors.forEach { helper ->
                it.append(helper + "\n")
            }
            findViewById<TextView>(ViewIds.helper).text = it.toString()

            // Clearing is required because the builder is shared. Without it, the translator view
            // would also repeat every contributor.
            it.delete(0, it.length)
            translators.forEach { translator ->
                it.append(translator + "\n")
            }
            findViewById<TextView>(ViewIds.translator).text = it.toString()

            // Cleared again, so the interviewer view holds only the interviewers list.
            it.delete(0, it.length)
            interviewers.forEach { interviewer ->
                it.append(interviewer + "\n")
            }
            findViewById<TextView>(ViewIds.interviewer).text = it.toString()
        }

        // Closes the activity directly; nothing is saved or returned to the caller.
        findViewById<ImageView>(ViewIds.back).setOnClickListener { finish() }
    }

}
