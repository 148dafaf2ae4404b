package pt.qualevel.ipmaps.interfaces;

/**
 * Notifies that the tile drawing should be refreshed.
 */
public interface IpTileDrawRefresher {
  
  /**
   * Called when the tiles need to be drawn again.
   */
  public void refreshTileDraw();

}
