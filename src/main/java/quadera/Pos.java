/*
 * Mutable grid coordinate, a column and a row, printed as "(x,y)".
 */
package quadera;

public class Pos {
  public int Xpos, Ypos;
  public Pos(int x, int y) {
    Xpos = x;
    Ypos = y;
  }
  public String PrintPos() {
    return "("
      + Integer.toString(Xpos)
      + ","
      + Integer.toString(Ypos)
      + ")";
  }
}
