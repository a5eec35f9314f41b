/*
 * Plain holder for a consultation service's three channels, each an int switch paired with a
 * String price; toString prints all six fields.
 */
package com.dratarex.app.model;

public class ConsultService extends BaseEntity {
    /**
     * Switches are raw ints with no range check, so whatever value the setter receives is kept as
     * it is.
     */
    private int Graphic; //图文开关
    /**
     * Prices stay Strings and are never parsed here, so text such as "12.50" is kept exactly as
     * set.
     */
    private String GraphicCost; //图文单价
    private int Telphone;  //电话开关
    private String TelphoneCost; //电话单价
    private int Video;  //视频开关
    private String VideoCost; //视频单价

    public int getGraphic() {
        return Graphic;
    }

    public String getGraphicCost() {
        return GraphicCost;
    }

    public int getTelphone() {
        return Telphone;
    }

    public String getTelphoneCost() {
        return TelphoneCost;
    }

    public int getVideo() {
        return Video;
    }

    public String getVideoCost() {
        return VideoCost;
    }

    public void setGraphic(int graphic) {
        Graphic = graphic;
    }

    public void setGraphicCost(String graphicCost) {
        GraphicCost = graphicCost;
    }

    public void setTelphone(int telphone) {
        Telphone = telphone;
    }

    public void setTelphoneCost(String telphoneCost) {
        TelphoneCost = telphoneCost;
    }

    public void setVideo(int video) {
        Video = video;
    }

    public void setVideoCost(String videoCost) {
        VideoCost = videoCost;
    }

    @Override
    public String toString() {
        // The output starts with "Service{" rather than the class name. String fields are quoted
        // and switch ints are not, e.g. Graphic=1, GraphicCost='20'.
        return "Service{" +
                "Graphic=" + Graphic +
                ", GraphicCost='" + GraphicCost + '\'' +
                ", Telphone=" + Telphone +
                ", TelphoneCost='" + TelphoneCost + '\'' +
                ", Video=" + Video +
                ", VideoCost='" + VideoCost + '\'' +
                '}';
    }
}
