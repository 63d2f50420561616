/*
 * Helpers for Compose UI tests. They wait by polling the semantics tree through waitUntil, which
 * keeps the main looper running, and they click nodes found by their text. dismissStartDialogs
 * assumes the two start dialogs appear in a fixed order.
 */
package com.quararex.box

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

/** Waits (up to 10 s) until a node matches. */
fun AndroidComposeTestRule<*, *>.waitFor(matcher: SemanticsMatcher) =
    waitUntil(10_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

fun AndroidComposeTestRule<*, *>.waitForText(text: String) = waitFor(hasText(text))

fun AndroidComposeTestRule<*, *>.waitUntilGone(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

/**
 * onNodeWithText matches the whole text and fails when no node, or more than one node, shows it.
 */
fun AndroidComposeTestRule<*, *>.clickText(text: String) = onNodeWithText(text).performClick()

/** The main screen opens with the update dialog, then the hub's notice: close both. */
fun AndroidComposeTestRule<*, *>.dismissStartDialogs() {
    waitForText("稍后")
    clickText("稍后")
    waitForText("知道了")
    clickText("知道了")
    // Waiting until this text is gone makes sure the second dialog has closed before the test goes
    // on.
    waitUntilGone("知道了")
}

/** The vertical grid of a screen (the banner pager and the tab row scroll sideways). */
val verticalGrid = androidx.compose.ui.test.hasScrollToIndexAction() and
    /**
     * Requiring a vertical scroll range leaves out sideways scrollers, which also offer
     * scroll-to-index.
     */
    SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.VerticalScrollAxisRange)

/**
 * Adding hasClickAction skips plain text nodes with the same text. onNode still fails if more than
 * one clickable node matches.
 */
fun AndroidComposeTestRule<*, *>.clickButton(text: String) =
    onNode(hasText(text) and androidx.compose.ui.test.hasClickAction()).performClick()
