/*
 * One tree entry of a stand, held as a list of typed int attributes with fixed names. The
 * constructor creates one attribute of each type with value 0, and getValue finds a value by type
 * for StandView's drawing.
 */
package app.stand.view;

import java.util.ArrayList;
import java.util.Iterator;

public class Tree {
    public static class TreeAttribute {
        public TreeAttributeType type;
        public String name;
        public int value;

        public TreeAttribute(TreeAttributeType type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    public enum TreeAttributeType {
        Tier,
        Coeff,
        Species,
        Age,
        Height,
        Diameter,
        MarketClass,
        Density,
        Volume
    }

    public ArrayList<TreeAttribute> attributes = new ArrayList<>();

    /**
     * A linear scan returns the first attribute of that type; a missing type and a stored 0 both
     * give 0.
     */
    public int getValue(TreeAttributeType type) {
        Iterator it = this.attributes.iterator();
        while (it.hasNext()) {
            TreeAttribute a = (TreeAttribute) it.next();
            if (a.type == type) {
                return a.value;
            }
        }
        return 0;
    }

    public Tree() {
        // Adds one attribute per TreeAttributeType, in enum order, so getValue always finds a
        // match; the names are kept as given.
        this.attributes.add(new TreeAttribute(TreeAttributeType.Tier, "_10ARD"));
        this.attributes.add(new TreeAttribute(TreeAttributeType.Coeff, "_10KF"));
        this.attributes.add(new TreeAttribute(TreeAttributeType.Species, "_10MR"));
        this.attributes.add(new TreeAttribute(TreeAttributeType.Age, "_10AMZ"));
        this.attributes.add(new TreeAttribute(TreeAttributeType.Height, "_10H"));
        this.attributes.add(new TreeAttribute(TreeAttributeType.Diameter, "_10D"));
        this.attributes.add(new TreeAttribute(TreeAttributeType.MarketClass, "_10PSP"));
        this.attributes.add(new TreeAttribute(TreeAttributeType.Density, "_10SKAL"));
        this.attributes.add(new TreeAttribute(TreeAttributeType.Volume, "_10TUR1H"));
    }
}
