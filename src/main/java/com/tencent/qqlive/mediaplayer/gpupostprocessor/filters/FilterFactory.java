/*
 * Turns a numeric filter code and a settings provider into the list of filter passes to run. A
 * first switch maps codes 1 through 23 to a FilterType and anything else to NONE. A second switch
 * fills the shared list with one or more filter instances, in the order they are added. Some types
 * yield null instead of a list. The same list object is cleared and reused on every call, so a
 * caller must not keep an earlier result and expect it to stay intact.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.tools.ResourceUtils;
import com.tencent.qqlive.mediaplayer.view.PostProcessorParameters;

import java.util.ArrayList;
import java.util.List;

public class FilterFactory {
   /**
    * Created lazily and reused across calls; several branches set it to null, after which the next
    * call creates a fresh list.
    */
   private List<BaseFilter> filters = null;
    /**
     * Returns this.filters itself, not a copy. Returns null for LOOKUP_AMATORKA, DICHROMAT_LUT and
     * NONE, and for BEAUTIFY when the beautify-face config flag is off.
     */
    public List<BaseFilter> createFilters(int typenumber,SettingsProvider settingsProvider){
        PostProcessorParameters.FilterType filterType;
        if(this.filters == null) {
            this.filters = new ArrayList();
        }
        // Clearing before the switch also empties the list returned by the previous call.
        this.filters.clear();
        switch (typenumber){
            case 1:
                filterType = PostProcessorParameters.FilterType.GRAYSCALE;
                break;
            case 2:
                filterType = PostProcessorParameters.FilterType.SOBEL_EDGE_DETECTION;
                break;
            case 3:
                filterType = PostProcessorParameters.FilterType.WHITE_BALANCE;
                break;
            case 4:
                filterType = PostProcessorParameters.FilterType.HAZE;
                break;
            case 5:
                filterType = PostProcessorParameters.FilterType.SHARPENESS;
                break;
            case 6:
                filterType = PostProcessorParameters.FilterType.CONTRAST;
                break;
            case 7:
                filterType = PostProcessorParameters.FilterType.SATURATION;
                break;
            case 8:
                filterType = PostProcessorParameters.FilterType.PIXELATION;
                break;
            case 9:
                filterType = PostProcessorParameters.FilterType.INVERT;
                break;
            case 10:
                filterType = PostProcessorParameters.FilterType.LOOKUP_AMATORKA;
                break;
            case 11:
                filterType = PostProcessorParameters.FilterType.BLEND_TWO_TEXTURE;
                break;
            case 12:
                filterType = PostProcessorParameters.FilterType.COLOR_BLINDNESS;
                break;
            case 13:
                filterType = PostProcessorParameters.FilterType.DALTONIZE;
                break;
            case 14:
                filterType = PostProcessorParameters.FilterType.DCPDEHAZE;
                break;
            case 15:
                filterType = PostProcessorParameters.FilterType.ADDBLEND;
                break;
            case 16:
                filterType = PostProcessorParameters.FilterType.MIXCANVAS;
                break;
            case 17:
                filterType = PostProcessorParameters.FilterType.SINGLECANVAS;
                break;
            case 18:
                filterType = PostProcessorParameters.FilterType.PBORECORDER;
                break;
            case 19:
                filterType = PostProcessorParameters.FilterType.BEAUTIFY;
                break;
            case 20:
                filterType = PostProcessorParameters.FilterType.DICHROMAT_LUT;
                break;
            case 21:
                filterType = PostProcessorParameters.FilterType.NATIVE_DALTONIZER;
                break;
            case 22:
                filterType = PostProcessorParameters.FilterType.BEAUTIFY_2;
                break;
            case 23:
                filterType = PostProcessorParameters.FilterType.BEAUTIFY_3;
                break;
            // Codes 0, negative codes and anything above 23 end up as NONE, which the second
            // switch turns into a null result.
            default:
                filterType = PostProcessorParameters.FilterType.NONE;
                break;
        }
        // Read for every code, not only for color blindness, so settingsProvider and its settings
        // must be non-null on any call. A null type fails only in the COLOR_BLINDNESS branch,
        // where switching on a null String throws NullPointerException.
        String colorBlindType = settingsProvider.getSettings().getType();
        switch(filterType)
        {
            case GRAYSCALE:
                // Two grayscale passes, built with 0 and then 1 as the second argument.
                this.filters.add(new GrayscaleFilter(settingsProvider, 0));
                this.filters.add(new GrayscaleFilter(settingsProvider, 1));
                return this.filters;
            case SOBEL_EDGE_DETECTION:
                this.filters.add(new FilterGroup(settingsProvider));
                return this.filters;
            case WHITE_BALANCE:
                this.filters.add(new WhiteBalanceFilter(settingsProvider));
                return this.filters;
            case HAZE:
                this.filters.add(new HazeFilter(settingsProvider));
                return this.filters;
            case SHARPENESS:
                this.filters.add(new SharpenFilter(settingsProvider));
                return this.filters;
            case CONTRAST:
                this.filters.add(new ContrastFilter(settingsProvider));
                return this.filters;
            case SATURATION:
                this.filters.add(new SaturationFilter(settingsProvider));
                return this.filters;
            // Code 8 yields three passes in this order: pixelate, grid, then edge.
            case PIXELATION:
                this.filters.add(new PixelateFilter(settingsProvider));
                this.filters.add(new PixelateGridFilter(settingsProvider));
                this.filters.add(new PixelateEdgeFilter(settingsProvider));
                return this.filters;
            case INVERT:
                this.filters.add(new InvertFilter(settingsProvider));
                return this.filters;
            // Gives null rather than an empty list; the list is dropped and rebuilt on the next
            // call.
            case LOOKUP_AMATORKA:
            {
                this.filters = null;
                return this.filters;
            }
            case BLEND_TWO_TEXTURE:
            {
                this.filters.add(new FirstStageFilter(settingsProvider));
                this.filters.add(new AlphaBlendFilter(settingsProvider));
                this.filters.add(new BlendFilter(settingsProvider));
                return this.filters;
            }
            case COLOR_BLINDNESS:
                // Each blindness type gets a different filter class. Protanopia gets a
                // DaltonizeFilter built from a type string, deuteranopia a ColorBlindFilter, and
                // tritanopia a lookup-table filter whose image is loaded here.
                switch(colorBlindType) {
                    case "PROTANOPIA":
                        this.filters.add(new DaltonizeFilter("PROTANOPIA"));
                        return this.filters;
                    case "DEUTERANOPIA":
                        this.filters.add(new ColorBlindFilter("DEUTERANOPIA"));
                        return this.filters;
                    case "TRITANOPIA":
                        LutDichromatFilter lutFilter = new LutDichromatFilter(settingsProvider);
                        lutFilter.setLookupImage(ResourceUtils.loadImage("dichromat_lut_tritan.png"));
                        this.filters.add(lutFilter);
                        return this.filters;
                    // An unrecognized type returns the empty list, not null, unlike the outer
                    // default.
                    default:
                        return this.filters;
                }
            case DALTONIZE:
                // Code 13 uses DaltonizeFilter2, which reads its type from settingsProvider and
                // throws for types outside the three it knows.
                this.filters.add(new DaltonizeFilter2(settingsProvider));
                return this.filters;
            case DCPDEHAZE:
                   // Four dehaze passes in a fixed order: minimum channel, median, transmission,
                   // recover.
                   this.filters.add(new MinChannelFilter(settingsProvider));
                   this.filters.add(new MedianFilter(settingsProvider));
                   this.filters.add(new DehazeTransmissionFilter(settingsProvider));
                   this.filters.add(new DehazeRecoverFilter(settingsProvider));
                return this.filters;
            case ADDBLEND:
            {
                LookupFilter lookupFilter = new LookupFilter(settingsProvider);
                lookupFilter.setLookupImage(ResourceUtils.loadImage("lookup_amatorka.png"));
                this.filters.add(lookupFilter);
                return this.filters;
            }
            case MIXCANVAS:
            {
                // A preview pass followed by a lookup pass; this branch assigns no lookup image
                // itself.
                this.filters.add(new OesPreviewFilter(settingsProvider));
                LookupFilter lookupFilter = new LookupFilter(settingsProvider);
                this.filters.add(lookupFilter);
                return this.filters;
            }

            case SINGLECANVAS:
            {
                this.filters.add(new OesPreviewFilter(settingsProvider));
                return this.filters;
            }
            case PBORECORDER:
            {
                this.filters.add(new PixelsRecorderFilter(settingsProvider));
                return this.filters;
            }
            case BEAUTIFY:
                // The flag is read from player config on every call, so toggling use_beautifyface
                // changes the result of the next call.
                if(MediaPlayerConfigBak.PlayerConfig.use_beautifyface.getValue().booleanValue()) {
                    this.filters.add(new SimpleBeautifyFilterGroup(settingsProvider));
                } else {
                    this.filters = null;
                }
                return this.filters;
            case DICHROMAT_LUT:
            {
                this.filters = null;
                return this.filters;
            }
            case NATIVE_DALTONIZER:
            {
                // Code 21 builds DaltonizeFilter from the provider, whereas code 12 with
                // protanopia builds it from a fixed type string.
                this.filters.add(new DaltonizeFilter(settingsProvider));
                return this.filters;

            }
            case BEAUTIFY_2:
            {
                this.filters.add(new MultiPassSoftFilter(settingsProvider));
                return this.filters;
            }
            case BEAUTIFY_3:
            {
                this.filters.add(new MultiPassBeautyFilter(settingsProvider));
                return this.filters;
            }
            // Reached for NONE; the list is discarded and null is returned.
            default:
            {
                this.filters = null;
                return this.filters;
            }

        }
    }
}
