/*
 * Callback for a popup's gestures, each handing back the POI that opened it.
 */
package pt.qualevel.ipmaps.layers.popuplayer;

import pt.qualevel.ipmaps.layers.poislayer.Poi;

public interface PopUpButtonPressedInterface {
    void popUpDetailRequest(Poi poi);

    void popUpDoubleTouch(Poi poi);

    void popUpLongTouch(Poi poi);
}
