/*
 * Holds a character grid of a maze, indexed by row then column, and carves it in place. fillMaze
 * sets every cell to BLOCK inside a border EDGE cells thick. createPath then walks in steps of two
 * from a cell, opening the target and the wall cell between, and recurses depth first; dead ends
 * get POINT1. createWayPoint puts the start, two keys and the exit in the four inner corners and
 * records the start. The movement methods change the given Pos in place and return that same
 * object.
 */
package quadera;

/**
 * Represent maze object.
 */
public class Maze
{
    /** Map of the current maze. */
    private char MazeMap[][];
    /** Width of the map. */
    private int width;
    /** Height of the map. */
    private int height;

    /** Public varible. */
    public static final int EDGE = 5;
    /** Public varible. */
    public static final int UP = 0;
    /** Public varible. */
    public static final int DOWN = 1;
    /** Public varible. */
    public static final int LEFT = 2;
    /** Public varible. */
    public static final int RIGHT = 3;
    /** Public varible. */
    public static final char BLOCK = 'b';
    /** Public varible. */
    public static final char PATH = ' ';
    /** Public varible. */
    public static final char BORDER = '*';
    /** Public varible. */
    public static final char START = 's';
    /** Public varible. */
    public static final char EXIT = 'e';
    /** Public varible. */
    public static final char KEY1 = 'k';
    /** Public varible. */
    public static final char KEY2 = 'l';
    /** Public varible. */
    public static final char POINT1 = '1';

    /** New Position object. */
    private Pos StartPosition=new Pos(EDGE,EDGE);


    /**
     * Keeps the caller's array, not a copy, so every later change shows in Map; it must hold at
     * least height rows of width cells.
     */
    public Maze(char Map[][],int width,int height)
    {
        MazeMap = Map;
        this.width = width;
        this.height = height;
    }

    /**
     * Mark the cell and the wall behind it as path.
     */
    public void visiting(Pos cell,int num)
    {
        // num is the direction just moved, so the wall opened lies one cell back toward where the
        // move came from; after moving UP to row 6, the wall is row 7.
        MazeMap[cell.Ypos][cell.Xpos] = PATH;
        if(num == UP)
            MazeMap[cell.Ypos+1][cell.Xpos] = PATH;
        else if(num == DOWN)
            MazeMap[cell.Ypos-1][cell.Xpos] = PATH;
        else if(num == LEFT)
            MazeMap[cell.Ypos][cell.Xpos+1] = PATH;
        else if(num == RIGHT)
            MazeMap[cell.Ypos][cell.Xpos-1] = PATH;
        else System.out.println("Error...");
    }

    /**
     * Check if the cell is visited by other visitor function.
     */
    public boolean visited(Pos cell)
    {
        // Anything other than BLOCK counts as visited, so border, path and waypoint cells all stop
        // the carving.
        if(MazeMap[cell.Ypos][cell.Xpos] != BLOCK)
            return true;
        else
            return false;
    }
    /**
     * Get the back position.
     */
    public Pos back(Pos cell,int num)
    {
        // Undoes getPos for the same direction by moving the same Pos two cells the opposite way;
        // an unknown direction leaves it unchanged.
        if(num == UP) {
            cell.Ypos = cell.Ypos+2;
            return cell;
        }
        else if(num == DOWN) {
            cell.Ypos = cell.Ypos-2;
            return cell;
        }
        else if(num == LEFT) {
            cell.Xpos = cell.Xpos+2;
            return cell;
        }
        else if(num == RIGHT) {
            cell.Xpos = cell.Xpos-2;
            return cell;
        }
        return cell;
    }
    /**
     * Get the next position in the given direction.
     */
    public Pos getPos(Pos cell,int num)
    {
        // Moving two cells keeps carving on cells of one parity and leaves the cell between as a
        // wall; the passed Pos itself is changed and returned.
        if(num == UP) {
            cell.Ypos = cell.Ypos-2;
            return cell;
        }
        else if(num == DOWN) {
            cell.Ypos = cell.Ypos+2;
            return cell;
        }
        else if(num == LEFT) {
            cell.Xpos = cell.Xpos-2;
            return cell;
        }
        else if(num == RIGHT) {
            cell.Xpos = cell.Xpos+2;
            return cell;
        }
        return cell;
    }
    /**
     * Fill border of the Map and initialize the Map.
     */
    public void fillMaze()
    {
        for (int i = 0;i < height; i++)
            for (int j = 0;j < width; j++)
                MazeMap[i][j]=BLOCK;
        // Top and bottom EDGE rows: with height 17, rows 0-4 and 12-16 become BORDER.
        for (int i = 0;i < width;i++) {
            for(int j = 0;j < EDGE;j++) {
                MazeMap[j][i] = BORDER;
                MazeMap[height -(j+1)][i] = BORDER;
            }
        }
        // Left and right EDGE columns likewise, leaving columns 5-11 inside when width is 17.
        for (int i = 0;i < height;i++)
        {
            for(int j = 0;j < EDGE;j++)
            {
                MazeMap[i][j]=BORDER;
                MazeMap[i][width-(j+1)]=BORDER;
            }
        }
    }

    /**
     *  Processing all the possible ways from starting point and mark the dead end points.
     */
    public static void createPath(Maze Map,Pos cell,int way,RandomInRange rr)
    {
        boolean dead_end = true;
        int num;
        rr.clear();
        // The same Pos and the same RandomInRange serve every level of recursion. nextcell is cell
        // itself, moved in place, and rr is cleared on entry to and exit from each call, so after
        // a recursive call this loop keeps drawing from rr as the inner call left it.
        while((num = rr.getNumber()) != -1)
        {
            Pos nextcell=Map.getPos(cell, num);

            // An unvisited target means this cell is no dead end, and the target is carved and
            // explored. An already open target is stepped back from at once, so the shared Pos
            // returns to the current cell.
            if(!Map.visited(nextcell))
            {
                dead_end=false;
                Map.visiting(nextcell, num);
                createPath(Map, nextcell, num, rr);
            }
            else
                Map.back(nextcell,num);
        }
        // A cell from which no direction opened anything is a dead end and gets POINT1.
        if (dead_end)
            Map.setPoint(cell);
        // Moves the shared Pos back along way, the direction that led here, so the caller finds it
        // at its own cell again.
        Map.back(cell, way);
        rr.clear();
    }
    /**
     *  Print the current Map.
     */
    public void printMaze()
    {
        for (int i = 0;i < height; i++)
            System.out.println(MazeMap[i]);
    }
/**
     * Create and add way point to the Map.
     */
    public void createWayPoint()
    {
        int NumberOfWayPoint = 4;
        RandomInRange WayPoint = new RandomInRange(NumberOfWayPoint);

        int Status;
        int x=0;
        int y=0;
        // Sets the innermost ring just inside the border to BLOCK: rows EDGE and height-EDGE-1,
        // and columns EDGE and width-EDGE-1. Anything carved there is overwritten.
        for(int n=0;n<width-(2*EDGE);n++)
        {
            MazeMap[EDGE][EDGE+n] = BLOCK;
            MazeMap[height-EDGE-1][EDGE+n] = BLOCK;
        }
        for(int m=0;m<height-(2*EDGE);m++)
        {
            MazeMap[EDGE+m][EDGE] = BLOCK;
            MazeMap[EDGE+m][width-EDGE-1] = BLOCK;
        }

        // The four inner corners are taken in a fixed order, and which item each gets comes from
        // WayPoint. With width and height 17, the corners as (x,y) are (6,6), (10,6), (6,10) and
        // (10,10).
        for (int i = 0; i < NumberOfWayPoint;i++ )
        {
            Status=WayPoint.getNumber();
            if(i==0)
            {
                x = EDGE+1;
                y = EDGE+1;
            }
            else if(i == 1)
            {
                x = width-EDGE-2;
                y = EDGE+1;
            }
            else if(i == 2)
            {
                x = EDGE+1;
                y = height-EDGE-2;
            }
            else if(i == 3)
            {
                x = width-EDGE-2;
                y = height-EDGE-2;
            }
                else System.out.println("Error on Processing Way Point.");

            // Status 0 is the start, and only it is also written to StartPosition, which getStart
            // returns as the same object.
            if(Status == 0)
            {
                MazeMap[y][x] = START;
                StartPosition.Xpos = x;
                StartPosition.Ypos = y;
            }
            else if(Status == 1)
                MazeMap[y][x] = KEY1;
            else if( Status == 2)
                MazeMap[y][x] = KEY2;
            else if(Status == 3)
                MazeMap[y][x] = EXIT;
                else System.out.println("Error on Way Point.");
        }
    }
    /**
     * Return the Starting point.
     */
    public Pos getStart() {return StartPosition;};

    /**
     * Set the point position.
     */
    private void setPoint(Pos cell)
    {
        MazeMap[cell.Ypos][cell.Xpos] = POINT1;
    }
}
