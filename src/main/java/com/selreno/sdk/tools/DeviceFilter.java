/*
 * Turns the usb-device entries of an XML resource into vendor and product id pairs and tests
 * attached USB devices against them, with -1 meaning any value. It also derives the usbfs root
 * folder from a device path.
 */
package com.selreno.sdk.tools;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * USB设备过滤器：读取 res/xml/device_filter.xml 中的 usb-device 项，没有写的属性匹配任意值
 */
public final class DeviceFilter {
    public final int mVendorId;
    public final int mProductId;

    public DeviceFilter(int vendorId, int productId) {
        mVendorId = vendorId;
        mProductId = productId;
    }

    /**
     * Walks the parser event by event until END_DOCUMENT and adds one filter per usb-device start
     * tag, in document order, ignoring other tags. Any parse error, including a malformed number,
     * is rethrown as IllegalStateException, and the parser is closed in every case.
     */
    public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
        List<DeviceFilter> filters = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(readId(parser, "vendor-id"), readId(parser, "product-id")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("device filter is unreadable", e);
        } finally {
            parser.close();
        }
        return filters;
    }

    private static int readId(XmlResourceParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // Integer.decode accepts decimal or 0x-prefixed hex, so 1234 and 0x4d2 give the same id; a
        // missing or empty attribute gives -1.
        return TextUtils.isEmpty(value) ? -1 : Integer.decode(value);
    }

    public boolean matches(UsbDevice device) {
        // Both parts must pass, and a part set to -1 accepts any value the device reports.
        return (mVendorId == -1 || mVendorId == device.getVendorId())
                && (mProductId == -1 || mProductId == device.getProductId());
    }

    /**
     * usbfs的目录，例如 /dev/bus/usb/001/003 的 /dev/bus/usb
     */
    public static String getUSBFSName(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return null;
        }
        // For example, /dev/bus/usb/001/003 splits into "", dev, bus, usb, 001 and 003. The loop
        // skips the empty first part and drops the last two, giving /dev/bus/usb. Input with fewer
        // than three parts returns null.
        String[] parts = deviceName.split("/");
        if (parts.length < 3) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < parts.length - 2; i++) {
            if (!TextUtils.isEmpty(parts[i])) {
                name.append('/').append(parts[i]);
            }
        }
        return name.toString();
    }
}
