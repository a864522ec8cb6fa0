/*
 * Shows the score task detail screen; ensureUI only runs the parent's setup.
 */
package com.draronia.abbus.self;

public class TaskCanJoinDetailActivity extends ScoreTaskDetailActivity {
    @Override
    protected void ensureUI() {
        super.ensureUI();
    }

}
