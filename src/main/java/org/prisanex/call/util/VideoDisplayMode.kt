package org.prisanex.call.util

/**
 * How the call screen lays out video: all participants in a grid, one of them enlarged, or a
 * one-to-one call's two videos split or either one full screen.
 */
enum class VideoDisplayMode {
    GRID_VIEW,
    PARTICIPANT_FULLSCREEN,
    SPLIT_SCREEN,
    LOCAL_FULLSCREEN,
    REMOTE_FULLSCREEN
}
