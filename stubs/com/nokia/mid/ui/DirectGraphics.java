// Stand-in for the Nokia UI API's DirectGraphics: the game only holds fields of this type.
package com.nokia.mid.ui;

public interface DirectGraphics {
}
