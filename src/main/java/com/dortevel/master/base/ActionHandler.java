package com.dortevel.master.base;

import com.dortevel.master.j.RequestThread;

/**
 * Shared constants of the framework: navigation modes, UI message types, the column order of the
 * screens and components tables, and request states. Request owners are told when a request ends.
 */
public interface ActionHandler {

    enum NavigationMode {
        SCREEN_NAVIGATION_NONE, SCREEN_NAVIGATION_FORWARD
    }

    enum MessageType {
        SCREEN_DATA_UPDATE, SCREEN_DIRTY_FINISHED, SEARCH_DATA_UPDATE, DYNAMIC_FORMRESULT, COMPONENT_DATA_UPDATE,
        TAB_SCREEN_RESULT
    }

    /** Column order of the screens table (cursor ordinals). */
    enum ScreenColumn {
        COLUMN_SCREEN_ID, COLUMN_SCREEN_TYPE, COLUMN_PARENT_ID, COLUMN_SCREEN_CHILD_COUNT, COLUMN_TAG, COLUMN_DIRTY_FLAG,
        COLUMN_TIMESTAMP, COLUMN_SCREEN_HAS_DATA, COLUMN_SCREEN_JSON, COLUMN_IS_BYPASS, COLUMN_PAGINATION,
        COLUMN_IS_CONTAINS_ADD
    }

    /** Column order of the components table (cursor ordinals). */
    enum ComponentColumn {
        COLUMN_SCREEN_ID, COLUMN_COMPONENT_ID, COLUMN_COMPONENT_TYPE, COLUMN_TAG, COLUMN_COMPONENT_LINK_TO,
        COLUMN_TIMESTAMP, COLUMN_COMPONENT_JSON, COLUMN_SKIP_TO, COLUMN_IS_LINKED_TO_CATALOGUE,
        COLUMN_CATALOGUE_COMPONENT
    }

    enum RequestState {
        CREATED, RUNNING, FINISHED
    }

    default void onRequestFinished(RequestThread requestThread, byte type) {
    }
}
