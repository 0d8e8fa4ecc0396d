/*
 * Shows and edits the signed-in user's profile from the values held in PlayerData, and sends
 * changes to the server. Text fields and gender boxes go out through CallService.apiCall when the
 * finish button is pressed. A new picture is taken or picked, cropped to 200 by 200 and uploaded
 * by HttpMultipartProfile, which reports back to this fragment's onSuccess. After either kind of
 * successful reply, PlayerData is reloaded from the reply and UpdatePage refills the form. The
 * birth date chosen in the picker is kept in nDateOfBirth until the profile is sent.
 */
package com.pellarix.yoka;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.android.camera.CropImageIntentBuilder;
import com.pellarix.yoka.crop.MediaStoreUtils;
import com.pellarix.yoka.util.CustomDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import torvito.CallBackCancel;
import torvito.CallBackMayaDLG;
import torvito.CallBackService;
import torvito.CallService;
import torvito.HttpMultipartProfile;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and for the picture-source dialog, and as the
 * callback for the picture upload.
 */
public class FragmentProfileEdit extends Fragment implements View.OnClickListener, CallBackCancel, CallBackService {

    ImageView ivProfile;
    /**
     * Exists only between the click that opens the source choice and the click on one of its three
     * buttons, which dismiss it and set it back to null.
     */
    CustomDialog dialogUse;

    MyLabel labelBirth;
    MyLabel labelAge;
    CheckBox checkMale;
    CheckBox checkFemale;

    MyEditText editName;
    MyEditText editSurName;
    MyEditText editWeight;
    MyEditText editHeight;

    /**
     * Holds today's date when the picker opens, then the picked date; its year may be moved
     * forward for display.
     */
    Calendar myCalendar;

    DatePickerDialog.OnDateSetListener date;
    /**
     * Seconds since the epoch of the chosen birth date. It stays 0 unless a date at age 13 or more
     * is picked, and DoChangeProfile sends whatever value it holds.
     */
    long nDateOfBirth = 0;

    private final static int PICK_FROM_CAMERA = 1;
    private final static int PICK_FROM_GALLERY = 2;

    /**
     * The picture request codes are all different, so onActivityResult can tell the gallery pick,
     * camera shot and crop results apart.
     */
    private static int REQUEST_PICTURE = 1;
    private static int REQUEST_CROP_PICTURE = 2;
    private static int REQUEST_PICTURE_CAMERA = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).ProcessMainMenu(MainActivity.page_profile_edit, "ประวัติผู้ใช้งาน");
        View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);

        UpdatePage(rootView);

        return rootView;
    }

    /**
     * Looks up the views, fills them from PlayerData and attaches the listeners. It runs again
     * after each successful reply, so the fields show the server's saved values.
     */
    void UpdatePage(View rootView) {
        ivProfile = (ImageView) rootView.findViewById(R.id.image_profile);
        ivProfile.setOnClickListener(this);

        labelBirth = (MyLabel) rootView.findViewById(R.id.edit_birthday);
        labelAge = (MyLabel) rootView.findViewById(R.id.label_age);
        editName = (MyEditText) rootView.findViewById(R.id.edit_firstname);
        editSurName = (MyEditText) rootView.findViewById(R.id.edit_lastname);
        editWeight = (MyEditText) rootView.findViewById(R.id.edit_weight);
        editHeight = (MyEditText) rootView.findViewById(R.id.edit_height);
        checkMale = (CheckBox) rootView.findViewById(R.id.checkMale);
        checkFemale = (CheckBox) rootView.findViewById(R.id.checkFemale);

        rootView.findViewById(R.id.image_profile_edit).setOnClickListener(this);
        rootView.findViewById(R.id.bt_edit_finish).setOnClickListener(this);

        labelBirth.setText(PlayerData.getBirthText());
        labelAge.setText(PlayerData.getAge(null));
        editName.setText(PlayerData.strDisplayName);
        editSurName.setText(PlayerData.strDisplayLastName);
        // Only "1" checks the male box; any other value, including an empty string, checks the
        // female box.
        if (PlayerData.strGender.equals("1")) {
            checkMale.setChecked(true);
            checkFemale.setChecked(false);
        } else {
            checkMale.setChecked(false);
            checkFemale.setChecked(true);
        }

        // Male and female boxes are mutually exclusive
        checkMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Unchecking a box does not check the other one, so both can end up unchecked, and
            // DoChangeProfile then sends gender 0.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    checkFemale.setChecked(false);
            }
        });
        checkFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    checkMale.setChecked(false);
            }
        });

        editWeight.setText(PlayerData.strWeight);
        editHeight.setText(PlayerData.strHeight);

        labelBirth.setOnClickListener(this);

        // With no stored picture URL, the image view keeps whatever the layout gives it.
        if (!PlayerData.strImageProfile.isEmpty()) {
            getResources().getDrawable(R.drawable.profile_non_user);
            // Load the picture once the view has been measured
            ivProfile.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the load run on the first draw only, after
                    // layout, so the measured width and height are the real on-screen size rather
                    // than 0.
                    ivProfile.getViewTreeObserver().removeOnPreDrawListener(this);
                    int w = ivProfile.getMeasuredWidth();
                    int h = ivProfile.getMeasuredHeight();
                    Picasso.with(getActivity()).load(PlayerData.strImageProfile).resize(w, h).into(ivProfile);
                    return true;
                }
            });
        }
    }

    /**
     * Chains the steps of a picture change. A gallery or camera result starts the crop, and a crop
     * result decodes the file and uploads it. A result that is not RESULT_OK, such as a cancel,
     * does nothing.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The crop always writes to crop.jpg in the app's private files folder, which the
        // REQUEST_CROP_PICTURE branch then reads back.
        File croppedImageFile = new File(getActivity().getFilesDir(), "crop.jpg");
        final String strPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
        if ((requestCode == REQUEST_PICTURE) && (resultCode == Activity.RESULT_OK)) {
            Uri croppedImage = Uri.fromFile(croppedImageFile);
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, croppedImage);
            cropImage.setSourceImage(data.getData());
            startActivityForResult(cropImage.getIntent(getActivity()), REQUEST_CROP_PICTURE);
        } else if ((requestCode == REQUEST_PICTURE_CAMERA) && (resultCode == Activity.RESULT_OK)) {
            Uri croppedImage = Uri.fromFile(croppedImageFile);
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, croppedImage);
            // The camera was told to save to getImageUri(), so that same path is the crop source
            // here instead of the returned Intent.
            cropImage.setSourceImage(getImageUri());
            startActivityForResult(cropImage.getIntent(getActivity()), REQUEST_CROP_PICTURE);
        } else if ((requestCode == REQUEST_CROP_PICTURE) && (resultCode == Activity.RESULT_OK)) {
            Bitmap bD = BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath());
            UploadImage(bD);
        }
    }

    /**
     * HttpMultipartProfile gets this fragment as both its cancel and service callback, so its
     * reply arrives in onSuccess.
     */
    void UploadImage(Bitmap bD) {
        HttpMultipartProfile uploadIMG = new HttpMultipartProfile(getActivity(), bD, this, this);
        uploadIMG.execute();
    }

    /**
     * Builds the same fixed file under the public Pictures folder on every call, which lets the
     * camera request and its result agree on the path. It returns null when the folder is missing
     * and can't be created.
     */
    private Uri getImageUri() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "MTLFit");

        // Create the storage directory if it does not exist
        Uri uri = null;
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return uri;
            }
        }
        // Create a media file name
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "crop.jpg");
        uri = Uri.fromFile(mediaFile);
        return uri;
    }

    @Override
    public void onCancel() {

    }

    /**
     * Handles the upload reply. A status of "0" shows the server's friendly_msg_th text. Any other
     * status reads data.user_details into PlayerData and refreshes the page. UI work is posted
     * with runOnUiThread.
     */
    @Override
    public void onSuccess(Object obj) {
        try {
            String strResult = (String) obj;
            JSONObject jsResult = new JSONObject(strResult);
            if (jsResult.getString("status").equals("0")) {
                final String strMsg = jsResult.getString("friendly_msg_th");
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CallService.ShowDialog(getActivity(), "", strMsg, null);
                    }
                });
            } else {
                JSONObject jsUser = jsResult.getJSONObject("data").getJSONObject("user_details");
                PlayerData.LoadFromJsonData(jsUser);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        UpdatePage(getView());
                        CallService.ShowDialog(getActivity(), "", "Profile picture was changed", null);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
            CallService.ShowErrorDialog(getActivity(), e.getMessage());
        }

    }

    @Override
    public void onError(String err) {

    }

    @Override
    public void onServerError(Object obj) {

    }

    /**
     * Only resets the calendar to now and builds the listener. The caller must run it before
     * making the DatePickerDialog, which reads both myCalendar and date.
     */
    void ShowDatePicker() {
        myCalendar = Calendar.getInstance();

        date = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Locale current = getResources().getConfiguration().locale;
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "dd MMMM yyyy";
                Locale locale = new Locale("th", "TH");
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, locale);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+7"));
                // Age is worked out from the picked date; a date under 13 years back shows a
                // warning and leaves nDateOfBirth and both labels unchanged.
                final String strAge = PlayerData.getAge(myCalendar);
                if (Integer.parseInt(strAge) < 13) {
                    String strWarning = "การใช้แอพพลิเคชั่น MTL Fit นี้ จัดให้แก่บุคคลซึ่งมีอายุไม่ต่ำกว่า 13 ปีเท่านั้น";
                    CallService.ShowDialog(getActivity(), "", strWarning, "ตกลง", "", false, new CallBackMayaDLG() {

                        @Override
                        public void onOK(Object obj) {
                        }

                        @Override
                        public void onCancel(Object err) {
                        }
                    });

                } else {
                    // Taken before the year is shifted below, so the value sent is the Gregorian
                    // date. The time of day is the moment the picker opened, since only year,
                    // month and day were set.
                    nDateOfBirth = (myCalendar.getTimeInMillis()) / 1000;
                    // Shift to the Buddhist era for display, except on a th_TH device
                    int nTimeplus = 0;
                    if (!current.toString().equals("th_TH")) {
                        nTimeplus = 543;
                    }

                    // For example, picking 1990 on an en_US device shows 2533 in the label, while
                    // nDateOfBirth still stands for 1990.
                    myCalendar.set(Calendar.YEAR, year + nTimeplus);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    labelBirth.setText(sdf.format(myCalendar.getTime()));
                    labelAge.setText(strAge);
                }

            }

        };

    }

    /**
     * Only first and last name are required; weight and height may be empty. The first empty field
     * shows its message and stops the check.
     */
    boolean CheckAllDetail() {
        Context ct = getActivity();
        if (editName.getText().toString().isEmpty()) {
            CallService.ShowDialog(ct, "", "กรุณากรอกชื่อจริง", "ตกลง", "", false,
                    null);
            return false;
        }
        if (editSurName.getText().toString().isEmpty()) {
            CallService.ShowDialog(ct, "", "กรุณากรอกนามสกุล", "ตกลง", "", false,
                    null);
            return false;
        }

        return true;
    }

    /**
     * Sends the form as cmd=change_user_profile with a data field holding the JSON text. Gender is
     * 1 if the male box is checked, else 0. Weight and height go as the raw text typed.
     */
    void DoChangeProfile() {
        if (CheckAllDetail()) {

            final List<NameValuePair> strNameValuePairs = new ArrayList<NameValuePair>();
            JSONObject jSon = new JSONObject();
            int gender = 0;
            if (checkMale.isChecked())
                gender = 1;
            try {
                jSon.put("token", PlayerData.strToken);
                jSon.put("firstname", editName.getText().toString());
                jSon.put("lastname", editSurName.getText().toString());
                jSon.put("gender", gender);
                jSon.put("weight", editWeight.getText().toString());
                jSon.put("height", editHeight.getText().toString());
                jSon.put("birthdate", nDateOfBirth);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String strData = jSon.toString();

            strNameValuePairs.add(new BasicNameValuePair("cmd", "change_user_profile"));
            strNameValuePairs.add(new BasicNameValuePair("data", strData));
            // The reply may come after this page was left, when getActivity() is null.
            final Activity ac = getActivity();
            CallService.apiCall(strNameValuePairs, ac, new CallBackService() {

                @Override
                public void onSuccess(Object obj) {
                    try {
                        String strResult = (String) obj;
                        JSONObject jsResult = new JSONObject(strResult);
                        // As with the upload, "0" means the server refused and its message is
                        // shown; any other status brings back user_details.
                        if (jsResult.getString("status").equals("0")) {
                            final String strMsg = jsResult.getString("friendly_msg_th");
                            ac.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // If the page's view is gone by the time the reply arrives,
                                    // nothing is shown or refreshed, though PlayerData above has
                                    // already been updated.
                                    if (getView() == null)
                                        return;
                                    CallService.ShowDialog(getActivity(), "", strMsg, null);
                                }
                            });

                        } else {
                            JSONObject jsUser = jsResult.getJSONObject("data").getJSONObject("user_details");
                            PlayerData.LoadFromJsonData(jsUser);

                            ac.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (getView() == null)
                                        return;
                                    UpdatePage(getView());
                                    CallService.ShowDialog(getActivity(), "", "Profile was changed", null);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CallService.ShowErrorDialog(ac, e.getMessage());
                    }

                }

                @Override
                public void onError(String err) {

                }

                @Override
                public void onServerError(Object obj) {

                }
            });

        }

    }

    /**
     * The three crop buttons live in the CustomDialog, which routes its clicks here through
     * mClickListenner, so dialogUse is set whenever they fire.
     */
    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.image_profile) || (v.getId() == R.id.image_profile_edit)) {
            dialogUse = new CustomDialog();
            dialogUse.mClickListenner = this;
            dialogUse.show(getFragmentManager(), "");

        } else if (v.getId() == R.id.bt_edit_finish) {
            DoChangeProfile();
        } else if (v.getId() == R.id.edit_birthday) {
            ShowDatePicker();
            DatePickerDialog dlgDate = new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

            dlgDate.getDatePicker().setCalendarViewShown(false);
            dlgDate.getDatePicker().setSpinnersShown(true);
            dlgDate.show();
        } else if (v.getId() == R.id.btCropFromCam) {
            dialogUse.dismiss();
            dialogUse = null;
            // The camera is asked to save its shot at getImageUri(), which onActivityResult reuses
            // as the crop source.
            startActivityForResult(MediaStoreUtils.getPickImageIntentCam(getActivity(), getImageUri()),
                    REQUEST_PICTURE_CAMERA);
        } else if (v.getId() == R.id.btCropFromGal) {
            dialogUse.dismiss();
            dialogUse = null;
            startActivityForResult(MediaStoreUtils.getPickImageIntent(getActivity()), REQUEST_PICTURE);
        } else if (v.getId() == R.id.btCropCancel) {
            dialogUse.dismiss();
            dialogUse = null;
        }
    }
}
