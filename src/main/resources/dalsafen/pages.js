// What Java calls on the login and dashboard pages alike.
function showLoader() { document.getElementById("loader").style.display = "block"; }
function hideLoader() { document.getElementById("loader").style.display = "none"; }
function setupGreetingsAndProfileImage(greeting, pic) {
    document.getElementById("greeting").textContent = greeting;
    if (pic) document.getElementById("profile_pic").src = pic;
}
