package newWind.tank.common;

public class AnimatedData  {
    /**
     * Indicate that current tile is a animated tile,and the id of the tile.
     */
    public int tileId;
    /**
     * The static tile ids that belong to this animated tile.
     */
     public int[]staticTileIds;
    public AnimatedData (int tileid){
        this.tileId =tileid;
    }
    /**
     * Copies the ids so later changes to the caller's array don't alter this tile; a null array
     * throws.
     */
    public void SetStaticTiles(int []ids)
    {
        staticTileIds =new int[ids.length];
        System.arraycopy(ids,0,staticTileIds,0,ids.length);
    }
}
