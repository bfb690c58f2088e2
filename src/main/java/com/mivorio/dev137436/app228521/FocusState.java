/*
 * Three audio-focus states; their declaration order fixes ordinals 0 to 2.
 */
package com.mivorio.dev137436.app228521;

enum FocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
