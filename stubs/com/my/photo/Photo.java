// Stand-in for the maker's photo module class com.my.photo.Photo: a printable photo whose sizes go into an order's product.
package com.my.photo;

public class Photo {
    public String finalUrl;
    public String printing_size;
    public String pixel_size;
    public String resolution;
    public String file_size;
    public String product_name;
}
