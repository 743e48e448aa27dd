/*
 * Holds a stand's trees for StandView to draw; Attribute keeps a named string value, and
 * AttributeType lists the stand-level kinds.
 */
package app.stand.view;

import java.util.ArrayList;

public class Stand {
    public static class Attribute {
        public String value;
        public String name;

        public Attribute(AttributeType type, String name) {
            this.name = name;
        }
    }

    public enum AttributeType {
        Block,
        Bonitet,
        ForestType,
        Species,
        ProtectionClass,
        ProptectedArea,
        UnitType
    }

    public ArrayList<Tree> trees;
}
