/*
 * Builds the body of the sheet that puts a tab into a category: a hint, a row for no category,
 * then one row for each tab group with its color dot and name. Each row's click goes to a small
 * callable that sets the tab's group on the view model, to null or to that group's id. The
 * callable then sets the shared sheet flag to false so the sheet closes.
 */
package com.example

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.TabGroup
import com.example.data.TabItem

private class AssignTabToNoGroupAction(
    private val viewModel: BrowserViewModel,
    private val tab: TabItem,
    private val showGroupAssignSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.updateTabGroup(tab.id, null)
        showGroupAssignSheet.value = false
    }
}

private class AssignTabToGroupAction(
    private val viewModel: BrowserViewModel,
    private val tab: TabItem,
    private val group: TabGroup,
    private val showGroupAssignSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.updateTabGroup(tab.id, group.id)
        showGroupAssignSheet.value = false
    }
}

@Composable
internal fun TabGroupAssignContent(
    colors: LesspecadColorScheme,
    viewModel: BrowserViewModel,
    tab: TabItem,
    appLanguage: State<String>,
    showGroupAssignSheet: MutableState<Boolean>,
    tabGroups: State<List<TabGroup>>
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = Locales.getText(appLanguage.value, "select_category_to_save"),
            fontSize = 12.sp,
            color = colors.onBackground.copy(alpha = 0.6f)
        )
        Spacer(Modifier.height(6.dp))
        // Keying remember on viewModel and tab keeps the same action object across recompositions,
        // so clickable gets an equal lambda unless one of those keys changes.
        val noGroupClick = remember(viewModel, tab) {
            AssignTabToNoGroupAction(viewModel, tab, showGroupAssignSheet)
        }
        // The clip comes before the background and the click area, so both the fill and the ripple
        // follow the 8dp corners; padding comes last, so the whole padded area is clickable.
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(colors.background).clickable(onClick = noGroupClick).padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(text = Locales.getText(appLanguage.value, "none"), fontSize = 12.sp, color = colors.onBackground)
        }
        // Rows follow the current order of tabGroups, and an empty list leaves only the
        // no-category row. Reading the state here recomposes this content when the list changes.
        for (group in tabGroups.value) {
            // Keying also on group means that when a row's position now holds a different group, a
            // new action is built instead of reusing the old group's.
            val groupClick = remember(viewModel, tab, group) {
                AssignTabToGroupAction(viewModel, tab, group, showGroupAssignSheet)
            }
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(colors.background).clickable(onClick = groupClick).padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(getGroupDotColor(group.colorIndex)))
                Spacer(Modifier.width(10.dp))
                Text(text = group.name, fontSize = 12.sp, color = colors.onBackground)
            }
        }
    }
}
