/*
 * Holds one list entry's title text and image location as strings; the constructor sets both, and
 * each one has its own getter and setter.
 */
package fenvatro.store;

public class ImgItem {
    //对于text标题文本直接以字符串形式给出
    private int ImageID;         //图片资源ID
    private String title;     //标题文本
    private String imgurl;         //显示图片位置
    //标题文本，以及显示的图片
    public ImgItem(String _title,String _imgurl) {
        title=_title;
        imgurl=_imgurl;
    }
    //标题文本
    public String getTitle() {
        return title;
    }
    public void setTitle(String _title) {
        title=_title;
    }
    //图片地址
    public String getImgurl() {
        return imgurl;
    }
    public void setImgurl(String _imgurl) {
        imgurl=_imgurl;
    }

}
