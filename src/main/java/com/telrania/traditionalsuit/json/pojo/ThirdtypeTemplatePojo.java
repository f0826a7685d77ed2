/*
 * Holds a frame template's layer tree in three levels: this top-level layer, its Layers children,
 * and the SubLayers inside a nested group. Each level only stores what its setters receive and
 * returns it through getters. Nothing is computed, checked or converted here, so any value that
 * was never set reads as 0, false or null. Lists are kept by reference, so the code that fills
 * them and the code that reads them share the same ArrayList.
 */
package com.telrania.traditionalsuit.json.pojo;

import java.util.ArrayList;

/**
 * One top-level layer of a frame template: its box in template pixels, its type ("group" for the
 * ones the editor builds) and its child layers. Numbers are 0 and objects null until set.
 */
public class ThirdtypeTemplatePojo {
    private int x;
    private int y;
    private int width;
    private int height;
    private String type;
    private String name;
    /**
     * Null until setLayersArrayList runs, so readers of getLayersArrayList must handle null as
     * well as an empty list.
     */
    private ArrayList<Layers> layersArrayList;

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries changes this
     * layer.
     */
    public ArrayList<Layers> getLayersArrayList() {
        return layersArrayList;
    }

    /**
     * Keeps the caller's list object, so the caller's later edits show here too; passing null
     * clears the children.
     */
    public void setLayersArrayList(ArrayList<Layers> layersArrayList) {
        this.layersArrayList = layersArrayList;
    }

    /**
     * A layer inside a group: a coloured shape, an image (src), a text, or a nested group with
     * its own sub-layers.
     */
    public static class Layers {
        private int x;
        private int y;
        private int width;
        private int height;
        /**
         * Stored as a whole number with no unit or range check here.
         */
        private int rotation;
        /**
         * Kept as the raw string; no format is parsed or checked at this level.
         */
        private String color;
        private String shapeType;
        private String type;
        private String name;
        private String justification;
        /**
         * False until setUppercase(true) runs, so a missing flag reads as not uppercase.
         */
        private boolean uppercase;
        private String style;
        private String weight;
        private String font;
        private int lineHeight;
        /**
         * Null until setSrc runs; the matching field one level down, in SubLayers, is named
         * imageSrc.
         */
        private String src;
        private int size;
        private String text;
        /**
         * Filled only through setSubLayersArrayList and returned by reference, the same as the
         * top-level list; it stays null for layers that were never given one.
         */
        private ArrayList<SubLayers> subLayersArrayList;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setShapeType(String shapeType) {
            this.shapeType = shapeType;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setJustification(String justification) {
            this.justification = justification;
        }

        public void setUppercase(boolean uppercase) {
            this.uppercase = uppercase;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public void setFont(String font) {
            this.font = font;
        }

        public void setLineHeight(int lineHeight) {
            this.lineHeight = lineHeight;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setText(String text) {
            this.text = text;
        }

        public ArrayList<SubLayers> getSubLayersArrayList() {
            return subLayersArrayList;
        }

        public void setSubLayersArrayList(ArrayList<SubLayers> subLayersArrayList) {
            this.subLayersArrayList = subLayersArrayList;
        }

        /**
         * A layer inside a nested group. Its JSON "src" is stored as imageSrc.
         */
        public static class SubLayers {
            /**
             * SubLayers keep only a box, an image, a type and a name, with no colour, text or
             * child list, so the tree never goes deeper than three levels.
             */
            private int x;
            private int y;
            private int width;
            private int height;
            private String imageSrc;
            private String type;
            private String name;

            public int getX() {
                return x;
            }

            public void setX(int x) {
                this.x = x;
            }

            public int getY() {
                return y;
            }

            public void setY(int y) {
                this.y = y;
            }

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public String getImageSrc() {
                return imageSrc;
            }

            public void setImageSrc(String imageSrc) {
                this.imageSrc = imageSrc;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
